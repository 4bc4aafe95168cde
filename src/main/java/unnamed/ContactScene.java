/*
 * Manages the phone book page and its add/edit form on top of the ContactList singleton. The list
 * page shows one row per stored contact, and the form writes a name and number back. Picking a row
 * copies its number into the TextInput given by the caller and pops the page. The contacts array
 * caches phoneBook.getAll() and is indexed by the list's selected index, so refreshContactList
 * must rebuild it after every change to the phone book. File export and import go through
 * requestAccess, which queues this scene on TaskRunner; onMessage then runs the file operation and
 * reacts to the FileStorage result bits.
 */
package unnamed;

public final class ContactScene extends ComponentContainer {
	private final TextInput callerField;
	private final ContactList phoneBook;
	/**
	 * Disabled placeholder row that refreshContactList shows when the phone book is empty.
	 */
	private ImageTextItem emptyLabel;

	/**
	 * Builds the contact list page and the form to edit a contact.
	 * A picked number is written into callerInput.
	 */
	public ContactScene(final ScreenManager screenManager,
			final TextInput callerInput) {
		super(screenManager);
		this.phoneBook = ContactList.getInstance();
		// Receives the number of a picked contact in handleEvent.
		this.callerField = callerInput;
				
		this.emptyLabel    = new ImageTextItem(Strings.get(98));
		this.emptyLabel.setAlignment(3);
		this.emptyLabel.setEnabled(false);
		
		this.addContactItem    = new MenuItem(Strings.get(89));
		this.editContactItem   = new MenuItem(Strings.get(23));
		this.deleteContactItem = new MenuItem(Strings.get(90));
		this.saveItem          = new MenuItem(Strings.get(13));
		this.quotaItem         = new MenuItem(Strings.get(70));

		//初始化输入新联系人的界面
		this.nameInput = new TextInput("/input.png", Strings.get(91), 0);
		this.nameInput.setHint(Strings.get(108));
		this.nameInput.setValue("");
		this.numberInput = new TextInput("/input.png", Strings.get(92), 3);
		this.numberInput.setHint(Strings.get(105));
		this.numberInput.setValue("");
		this.formMenu = new TextFlowPanel(-1);
		this.formMenu.setTitle(Strings.get(99));
		this.formMenu.addItem(this.nameInput);
		this.formMenu.addItem(this.numberInput);
		this.formMenu.addText(Strings.get(118), ImageTextItem.halfBaseline);
		this.formMenu.addMenuItem(this.saveItem, 2);
		this.addBackMenuItem(this.formMenu, Strings.get(9));
		this.formMenu.setListener(this);		
		
		//初始化联系人列表
		this.contactFile = new FileStorage("ndipcall.contact", this);
		// The local and the field refer to the same panel, which refreshContactList later clears
		// and refills.
		final TextFlowPanel list = this.contactList = new TextFlowPanel(-1);
		list.setTitle(Strings.get(27));
		list.addMenuItem(this.addContactItem, 2);
		list.addMenuItem(this.editContactItem, 2);
		list.addMenuItem(this.deleteContactItem, 2);
		list.addMenuItem(this.quotaItem, 2);
		this.addBackMenuItem(list, Strings.get(9));
		list.setListener(this);
		final TitleBar titleBar = new TitleBar("/3.png", Strings.get(27));
		titleBar.setAlignment(3);
		titleBar.setColors(Constants.COLOR_BORDER, Constants.COLOR_BORDER);
		list.setTab(titleBar);
		this.initComponent(list, "ContactScene");
		// Must run last, because it uses contactList, formMenu, emptyLabel and the edit and delete
		// items.
		this.refreshContactList();
	}

	/**
	 * Opens the contact form, unless the phone book already holds 20 contacts.
	 */
	public final void openContactForm(final String title, final String oldname,
			final String name, final String number) {
		// A full phone book shows message 95 and leaves the current page unchanged.
		if (this.phoneBook.size() == 20) {
			this.handler.submitText(Strings.get(95));
			return;
		}
		this.showContactForm(title, oldname, name, number);
	}

	/**
	 * Show the inoput forme to edit contacts
	 */
	private final void showContactForm(final String title, final String oldname,
			final String name, final String number) {
		final TitleBar titleBar = new TitleBar("/3.png", title);
		titleBar.setAlignment(3);
		titleBar.setColors(Constants.COLOR_BORDER, Constants.COLOR_BORDER);
		this.formMenu.setTab(titleBar);
		// Kept for the save step in handleEvent: a pending name that passes the 0 to 25 length
		// check makes the save update that entry instead of inserting a new one.
		this.pendingName = oldname;
		this.nameInput.setValue(name);
		this.numberInput.setValue(number);
		this.handler.pushPage(this.formMenu);
	}

	/**
	 * Routes events by container. On the list page the menu items add, edit or delete a contact or
	 * show the quota, and any other widget counts as a picked contact. On the form the save item
	 * checks and stores the entry, and text inputs open the input editor.
	 */
	public final void handleEvent(final Widget w, final Container c) {
		if (w == ScreenManager.EMPTY_ITEM) {
			return;
		}
		if (c == this.contactList) {
			if (w == this.backMenuItem) {
				super.handleEvent(w, c);
				return;
			}
			if (w == this.addContactItem) {
				if (this.phoneBook.size() == 20) {
					this.handler.submitText(Strings
							.get(95));
					return;
				}
				this.openContactForm(Strings.get(89), "", "", "");
				return;
			}
			if (w == this.editContactItem) {
				// Edit is enabled only while contacts exist, so the selected index points into the
				// contacts array from the last refresh. The old name is also passed as the
				// starting name, so saving updates that entry.
				final int idx = this.contactList.getSelectedIndex();
				this.showContactForm(Strings.get(23),
						this.contacts[idx][0], this.contacts[idx][0],
						this.contacts[idx][1]);
				return;
			}
			if (w == this.deleteContactItem) {
				if (this.phoneBook.size() > 0) {
					// Entries are removed by name, from column 0 of the selected row, and the
					// change is saved before the list is rebuilt.
					this.phoneBook.remove(this.contacts[this.contactList.getSelectedIndex()][0]);
					this.phoneBook.save();
				}
				// Runs even when nothing was removed, so the list and the enabled state of the
				// edit and delete items stay in step with the phone book.
				this.refreshContactList();
				return;
			}
			if (w == this.quotaItem) {            
				final int count = this.phoneBook.size();
                                // Joins two labels with the fixed limit of 20 and the current
                                // contact count into one status text.
                                this.handler.submitText(Strings.get(96) 
					  + ":" + 20
                                          + "," + Strings.get(97) + ":" + count);
				return;
			}
			// Any other widget on the list page is a contact row: its number, from column 1, goes
			// into the caller's field and the page closes. With an empty book the placeholder row
			// does nothing.
			if (this.phoneBook.size() > 0) {
				this.callerField.setValue(this.contacts[this.contactList
						.getSelectedIndex()][1]);
				this.handler.popPage();
			}
			return;
		}
		if (c != this.formMenu) {
			return;
		}
		if (w == this.saveItem) {
            // Both fields must pass the 0 to 25 length check; otherwise message 88 is shown and
            // nothing is stored.
            boolean isValid = ResponseProtocol.isLengthBetween(this.nameInput
					.getValue(), 0, 25);
			isValid &= ResponseProtocol.isLengthBetween(this.numberInput
					.getValue(), 0, 25);
			if (isValid) {
				// Reuses isValid to choose between update and insert, based on the name the form
				// was opened with.
				isValid = ResponseProtocol.isLengthBetween(this.pendingName, 0, 25);
				final String name = this.nameInput.getValue();
				final String number = this.numberInput.getValue();
				//Update か? insert か?
				if (isValid) {//Update
					this.phoneBook.update(this.pendingName, name, number);
				} else {//Insert
					// Before an insert, a name whose lookup in slot 1 passes the length check
					// blocks the insert with message 93. A number whose lookup in slot 0 passes it
					// blocks the insert with message 94.
					isValid = ResponseProtocol.isLengthBetween(this.phoneBook.getValue(1,
                                            name), 0, 25);
					if (isValid) {
						this.handler.submitText(Strings.get(93));
						return;
					}
					isValid = ResponseProtocol.isLengthBetween(this.phoneBook.getValue(0,
                                            number), 0, 25);
					if (isValid) {
						this.handler.submitText(Strings.get(94));
						return;
					}
					this.phoneBook.put(name, number);
				}
				// The steps run in this order (save, rebuild the cached contacts, pop the form) so
				// that the list page shown after the pop reflects the change.
				this.phoneBook.save();
				this.refreshContactList();
				this.handler.popPage();
			} else {
				this.handler.submitText(Strings
						.get(88));
			}
			return;
		}
		if (w instanceof TextInput) {
			this.handler.showInput(Strings.get(80),
					(TextInput) w);
			return;
		}
		super.handleEvent(w, c);
	}

	/**
	 * Starts a file operation on the contacts (1 writes them to the file,
	 * 2 loads them from it) if file access is supported; the result comes
	 * back through onMessage(int, Object).
	 */
	public final void requestAccess(final int operation) {
		// Without file support no task is queued and pendingAction keeps its previous value.
		if (FileStorage.isSupported()) {
			this.pendingAction = operation;
			TaskRunner.enqueue(this);
		} else {
			this.handler
					.submitText(Strings.get(103));
		}
	}

	public final void onMessage(final int type, final Object source) {
		if (source == this.handler.getStatusBar()) {
			switch (type) {
			case 2048:
				// Action 3 marks a cancelled task and suppresses the success message below.
				this.pendingAction = 3;
				break;
			default:
			}
			return;
		}
		if (source == TaskRunner.INSTANCE) {
			switch (type) {
			case 0:
				// TaskRunner reports 0 when it runs this task: a progress page is shown, then the
				// action chosen in requestAccess runs. The FileStorage result comes back later
				// through this method.
				this.handler.showPage(6144,
						-1, Strings.get(43), this);
				switch (this.pendingAction) {
				case 1:
					this.contactFile.writeParts(
                                            this.phoneBook.toBytes());
					this.contactFile.save();
					break;
				case 2:
					this.contactFile.load();
					break;
				default:
				}
				break;
			// A -1 from TaskRunner marks the task as cancelled, using the same value the status
			// bar path sets.
			case -1:
				this.pendingAction = 3;
				break;
			default:
			}
			return;
		}
		if (source == this.contactFile) {
			// Result bits are checked in the order 4, 1, 2, so only one message is shown; for
			// example, type 5 shows only message 45.
			if ((type & 4) == 4) {
				this.handler.submitText(Strings.get(45));
			} else if ((type & 1) == 1) {
				if (this.pendingAction == 2) {
					// Only an import replaces the phone book contents, saves them and rebuilds the
					// list; an export only reports success.
					this.phoneBook.fromBytes(this.contactFile.readParts(20));
					this.phoneBook.save();
					this.refreshContactList();
				}
				if (this.pendingAction != 3) {
					this.handler.submitText(Strings
							.get(14));
				}
				this.contactFile.writeParts(new byte[0][]);
			} else if ((type & 2) == 2) {
				this.handler.submitText(Strings
						.get(104));
			}
		}
	}

	/**
	 * Rebuilds the contact list from the phone book.
	 */
	private void refreshContactList() {
		final TextFlowPanel list;
		// A single divider instance becomes the parent of every row added below, and one border is
		// shared the same way.
		final ContactDivider divider = new ContactDivider(this);
		this.contacts = this.phoneBook.getAll();
		list = this.contactList;
		list.reset();
		final int length;
		if ((length = this.contacts.length) > 0) {
			this.editContactItem.setEnabled(true);
			this.deleteContactItem.setEnabled(true);
			// The visible limit equals the row count here and is 1 for the placeholder case below,
			// which also uses flags 2 instead of 0.
			list.setVisibleLimit(length);
			list.setFlags(0);
			final GradientBox border = new GradientBox(0x00a2e8, 0x00a2e8, 2);
			OptionGroup contact;
			for (int i = 0; i < length; i++) {
				// Each row shows the name from column 0 and the number from column 1 of the getAll
				// result.
				contact = new OptionGroup(this.contacts[i][0], null,
						this.contacts[i][1]);
				contact.setBorder(border);
				contact.setColors(0xffffff, 0);
				contact.setParent(divider);
				list.addItem(contact);
			}
		} else {
			// With no contacts, the edit and delete items are disabled, so the index lookups in
			// handleEvent are not offered. A single disabled label is shown instead.
			this.editContactItem.setEnabled(false);
			this.deleteContactItem.setEnabled(false);
			list.setVisibleLimit(1);
			list.setFlags(2);
			list.addItem(this.emptyLabel);
		}
		// Both panels scroll back to the top, and the current page is redrawn so the rebuilt list
		// appears at once.
		this.formMenu.resetScroll(0);
		list.resetScroll(0);
		this.handler.showCurrentPage();
	}

	private FileStorage	contactFile;
	private String[][] contacts;
	private String pendingName;
	private int pendingAction;
	private TextFlowPanel contactList;
	private MenuItem addContactItem;
	private MenuItem editContactItem;
	private MenuItem deleteContactItem;
	private MenuItem quotaItem;
	private TextFlowPanel formMenu;
	private MenuItem saveItem;
	private TextInput nameInput;
	private TextInput numberInput;
}
