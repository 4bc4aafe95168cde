/*
 * Shows a vertical list that mixes wrapped text with ImageTextItem entries, keeping the texts and
 * the non-text items apart from the list's items so that the list can be rebuilt. addText,
 * addTitledText and addItem record each entry in order through textFlags. onLayout wraps each text
 * to the width as disabled one-line items, re-appends the kept items between them, and calls
 * layoutFlow, which stacks items from firstVisible downward and ends the window at the first item
 * that does not fit. Key and pointer input move the selection inside that window, shift the window
 * one item at a time, and notify the listener. After startSlide, paint grows a clip strip over
 * three frames so the content slides in.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 文本流列表，文本与条目可混排
public final class TextFlowPanel extends ItemList {
	
    // 文本行的边距
	private int gap;
    // 可见元素上限，-1 为全部显示
	private int visibleLimit;

    // 非文本的原始元素
	private ImageTextItem originalItems[];
    // 待排版的文本
	private String texts[];
    // 每个条目是否为文本
	private boolean textFlags[];
    // 首行标题
	private String title = null;

    // 首个可见元素位置
	private int firstVisible;
    // 可见元素的结束位置
	private int lastVisible;
    // 可聚焦元素的数量
	private int focusableCount = 0;
    // 待应用的滚动百分比
	private int pendingScroll = -1;	
	private MenuItem selectCommand;
	/**
	 * Colours given to each text line when that line is created; lines that already exist keep
	 * their colours.
	 */
	private int focusColor;
	private int normalColor;
	/**
	 * Set by addItem and cleared by reset; it selects which alignment the wrapped lines get.
	 */
	private boolean compact;
    // 文本是否已排版
	private boolean laidOut = true;
	/**
	 * Slide frames left; paint clips only while this is above zero. It starts at -1, and reset and
	 * each re-wrap set it to 0.
	 */
	private int slideSteps;
	/**
	 * Half of the bounds size, added to animRect on each slide frame.
	 */
	private int halfWidth;
	private int halfHeight;
	/**
	 * The low four bits of startSlide's param, one bit for each growth direction.
	 */
	private int slideMask;
	private int bitIndex;
	/**
	 * Clip strip that grows during the slide; savedClip holds the caller's clip so it can be
	 * restored.
	 */
	private Rect animRect = new Rect();
	private Rect savedClip = new Rect();
	/**
	 * Bit 4 changes the extra height in onLevelChanged and the usable height in layoutFlow. Bit 2
	 * lets layoutFlow measure and spread spare height.
	 */
	private int flags;
	/**
	 * The previous y seen inside bounds, which handlePointer compares to detect vertical movement.
	 */
	private int lastY;
	private int drawIndex;	
    private int originalCount;
    private int textCount;
    /**
     * Number of entries in textFlags, text and non-text together; it bounds the rebuild loop.
     */
    private int entryCount;

    /**
     * gap starts at halfBaseline until addText supplies one, and slideSteps -1 keeps paint on the
     * plain path.
     */
    public TextFlowPanel(int visibleLimit) {
        this.gap = ImageTextItem.halfBaseline;
        this.slideSteps = -1;
        setVisibleLimit(visibleLimit);
        items = new ImageTextItem[10];
    }

    /**
     * 当 key 有 响应时，将 动作转发至 该 目标对象
     */
    public final void setSelectCommand(MenuItem menuCommand) {
        selectCommand = menuCommand;
    }

    // 初始区域 -1 是全部显示
    public final void setVisibleLimit(int visibleLimit) {
        // Clip and inner sizes depend on the limit, so they are recomputed at once.
        this.visibleLimit = visibleLimit;
        onLevelChanged();
    }

    public final void resetScroll(int percent) {                                               
        // The next onLayout with items turns pendingScroll 0 into firstVisible 0, then clears it
        // to -1.
        pendingScroll = 0;
    }

    // 清除数据
    public final void reset() {
        // The counters are cleared and the other arrays are overwritten by later adds.
        // originalItems and the title are dropped so the next addText records earlier items anew.
        slideSteps = this.drawIndex = this.cursor = this.firstVisible = this.lastVisible = this.count = textCount = originalCount = entryCount = 0;
        originalItems = null;
        title = null;
        laidOut = true;
        compact = false;
        pendingScroll = -1;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final boolean setSize(int width, int height) {                         
        boolean changed;
        // Only a real size change while text is present forces a re-wrap at the next onLayout.
        if ((changed = super.setSize(width, height)) && textCount > 0) {
            laidOut = false;
        }
        return changed;
    }

    public final void setColors(int focus, int normal) {
        focusColor = focus;
        normalColor = normal;
    }

    // 文本区域
    public final void addText(String textS, int g) {
        if (texts == null) {
            texts = new String[10];    
        }
        // On the first addText since construction or reset, the items already in the list are
        // copied in as non-text entries, so the rebuild keeps them ahead of the text.
        if (originalItems == null) { 
            int len = items.length;
            originalItems = new ImageTextItem[len];
            System.arraycopy(items, 0, originalItems, 0, len);
            originalCount = count;
            for (int i = 0; i < count; i++) {
                appendFlag(false);
            }
        }
        
        textCount++;
        // Doubles as soon as the count reaches capacity, so a slot always stays free: the tenth
        // text turns 10 slots into 20.
        if (textCount == texts.length) {
            String nt[] = new String[textCount << 1];
            System.arraycopy(texts, 0, nt, 0, textCount);
            texts = nt;
        } 
        // gap is shared, so the latest call's value applies to every text at the next wrap.
        this.gap = g;
        texts[textCount - 1] = textS;
        laidOut = false;
        appendFlag(true);
    }

    public final void addTitledText(String title, String textS, int g) {
        addText(textS, g);
        // Only one title is kept. At wrap time it goes on the first line of every text block, and
        // 20 is added to that line's measured width.
        if (title != null && title.length() > 0) {
            this.title = title;
        }
    }

    public final void addItem(ImageTextItem it) {                           
        compact = true;
        // Once text exists, the item is also stored in originalItems so the next rebuild keeps it
        // in place; before that, addText's snapshot picks it up.
        append(it, textCount > 0);
    }

    /**
     * pendingScroll 0 makes the next layout start from the first item. animRect starts as a
     * zero-height or zero-width strip at (x, y), and bounds is moved so the content ends at y for
     * bit 2 and at x for bit 4. When several bits are set, the later ones overwrite the strip
     * size.
     */
    public final void startSlide(int x, int y, int param) {
        pendingScroll = 0;
        slideMask = param;
        halfWidth = bounds.width / 2;
        halfHeight = bounds.height / 2;
        slideSteps = 3;
        animRect.x = x;
        animRect.y = y;
        bounds.x = x;
        bounds.y = y;                                                                   
        // 只能进行上下左右移动
		for (int i = 0; i < 4; i++) {
			switch (param & 1 << i) {
				case 1:
					animRect.width = bounds.width;
					animRect.height = 0;
					break;

				case 2:
					animRect.width = bounds.width;
					animRect.height = 0;
					bounds.y = y - bounds.height;
					break;
				case 4:
					animRect.width = 0;
					animRect.height = bounds.height;
					bounds.x = x - bounds.width;
					break;

				case 8:
					animRect.width = 0;
					animRect.height = bounds.height;
					break;
			}

        }
    }

    // 侧滑 结束
    public final void cancelSlide() {
        // paint then draws without the slide clip.
        slideSteps = 0;
    }

    public final void onLayout() {
        super.onLayout();
        if (count == 0 && entryCount == 0) {
			return;
        }

        // 文本重新分行
        if (textCount > 0  && bounds.width > 0 && !laidOut) {
        
            // 获取 当前 被选元素对象
            ImageTextItem currentItem =  null;
            // The selection is remembered because the list is emptied and rebuilt; setSelectedItem
            // restores it afterward.
            if (count > 0) {
                currentItem = this.getSelected();
            }                        

            Font f = Font.getDefaultFont();
            // Lines wrap at the width less one font height, and each text's lines also lose gap.
            int bestWidth = bounds.width - f.getHeight();
            slideSteps = drawIndex = firstVisible = lastVisible = count = 0;

            int textOriginIndex = 0; 
            int imgTextIndex = 0;

            // textFlags replays the entries in the order they were added. A text entry takes the
            // next string from texts, and any other entry takes the next item from originalItems.
            for (int i = 0; i < entryCount; i++) {
                if (textFlags[i]) {
                    String textS = texts[textOriginIndex];
                    int rightx = bestWidth - gap;
                    int headGap = title == null ? 0 : 20;
                    if (textS == null) {
                        throw new NullPointerException("字符串不能为空!");
                    }
                    // The first character must fit on a line. An empty text makes one empty line.
                    if (textS.length() > 0 && rightx < f.charWidth(textS.charAt(0))) {
                        throw new IllegalArgumentException("绘制宽不能小于字符宽!");
                    }
                    Vector list = new Vector();
                    StringBuffer buffer = new StringBuffer(32);
					int cl = textS.length();
					int dptr = 0;
					// 链接类型：0 普通 1 电话 2 网址，记在每行首字符
					int linkType = 0;
					while (true) {
						// The marker char added here is removed by substring(1) when the line
						// becomes an item.
						buffer.append((char) linkType);
						int lineWidth = 0;
						// dptr advances with i1, so when no break happens it reaches cl and the
						// text ends.
						for (int i1 = dptr; i1 < cl; i1++)
							{
							dptr++;
							char c = textS.charAt(i1);  
							if(i1 == 0)
								lineWidth += headGap;
							if(c == '<')
								{
								// Each tag except <phead/> ends the current line, and reading
								// resumes right after the tag.
								if(textS.startsWith("<br/>",i1))
									{
									dptr = i1+"<br/>".length();
									break;                                  
									}  
								if(textS.startsWith("<tel>",i1))
									{
									linkType=1;
									dptr = i1+"<tel>".length();
									break;                                  
									}
								if(textS.startsWith("</tel>",i1))
									{
									linkType=0;
									dptr = i1+"</tel>".length();
									break;   
									}
								if(textS.startsWith("<http>",i1))
									{
									linkType=2;
									dptr = i1+"<http>".length();
									break;   
									}
								if(textS.startsWith("</http>",i1))
									{
									linkType=0;
									dptr = i1+"</http>".length();
									break;   
									}
								if(textS.startsWith("<phead/>",i1))
									{
									// 段首缩进
									int cw = f.charWidth(' ');
									int tw = f.stringWidth("段头");
									// Rounds up to whole spaces: if 段头 measures 24 and a space
									// measures 5, 24 / 5 is 4 with a remainder, so 5 spaces and 25
									// pixels are added.
									int spaces = (tw/cw) + (tw % cw > 0 ? 1 : 0);
									for (int i2 = spaces; i2 > 0; i2--)
										{
										buffer.append(' ');
										}
									lineWidth += spaces * cw;
									// The loop's own increment moves i1 to just past the tag, where
									// dptr already points.
									i1 += "<phead/>".length()-1;
									dptr = i1 + 1;
									continue;
									}
								}
							// Other control characters are dropped; only a newline ends the line.
							if ("\n\r\b\t\f".indexOf(c) < 0)
								{
								if((lineWidth += f.charWidth(c)) > rightx)
									{
									// 超出不多时仍放在本行
									if (lineWidth - rightx < gap) {
										buffer.append(c);
										dptr = i1 + 1;
										break;
									}
									// The char is not consumed, so the next line begins with it.
									dptr = i1;
									break;
									} 
								buffer.append(c);
								}
							else if (c == '\n')
								{
								dptr = i1 + 1;
								break;
								}
							} 
						list.addElement(buffer.toString());   
						buffer.delete(0, buffer.length());
						// A text that ends right after a break or tag adds no trailing empty line.
						if (dptr >= cl) {
							String lines[] = new String[list.size()];
							list.copyInto(lines);
							int n = lines.length;
							for (int j = 0; j < n; j++) {
								ImageTextItem item;
								if (j == 0 && title != null) {
									// 标题 放置在 第一行
									item = new ImageTextItem(title, lines[j].substring(1));
								} else {
									item = new ImageTextItem(lines[j].substring(1));
								}
								int alignment;
								if (!compact) {
									alignment = 36;
								} else {
									alignment = 5;
								}
								item.setColors(focusColor, normalColor);
								item.setAlignment(alignment);
								// Line items are disabled, so select refuses them. At level 1,
								// layoutFlow sizes them by their clip height.
								item.setEnabled(false);
								item.setLevel(1);
								item.setPadding(gap);
								append(item, false);
							}
							textOriginIndex++;
							break;
						}
					}
                } else {                                                                    
                    // Re-appended with flag false, so append does not record them in originalItems
                    // again.
                    append(this.originalItems[imgTextIndex], false);
                    imgTextIndex++;
                }
            }

            laidOut = true;     
			setSelectedItem(currentItem);                     
        }

        // layoutFlow runs on every layout, whether or not the text was re-wrapped.
        layoutFlow(flags);                               
                                                    
        if (pendingScroll != -1 && count > 0) {
			// Example: 21 items and pendingScroll 50 give firstVisible 10. Resetting to -1 makes
			// it apply once.
			firstVisible = (count - 1) * pendingScroll / 100;
			selectForward(firstVisible, count);
			pendingScroll = -1;
		}

	}

    public final void paint(Graphics g) {
        super.paint(g);
        if (slideSteps > 0 && slideMask > 0) {
            savedClip.x = g.getClipX();
            savedClip.y = g.getClipY();
            savedClip.width = g.getClipWidth();
            savedClip.height = g.getClipHeight();

            // 四个方位 的渐入 slideMask
            for (bitIndex = 0; bitIndex < 4; bitIndex++) {
                // Each frame grows animRect by half the bounds for each set bit. For bit 1 and a
                // height of 100, the strip is 50, 100, then 150 high over the three frames.
                switch (slideMask & 1 << bitIndex) {
                    case 1:
                        animRect.height += halfHeight;
                        break;

                    case 2:
                        animRect.y -= halfHeight;
                        animRect.height += halfHeight;
                        break;
                    case 4:
                        animRect.x -= halfWidth;
                        animRect.width += halfWidth;
                        break;

                    case 8:
                        animRect.width += halfWidth;
                        break;
                }
            }
            slideSteps--;        
            // Items draw only inside the strip, and the caller's clip is put back afterward.
            g.setClip(animRect.x, animRect.y, animRect.width, animRect.height);
            paintItems(g);
            g.setClip(savedClip.x, savedClip.y, savedClip.width, savedClip.height);
            return;
        } else {                                      
            paintItems(g);                            
        }

    }

    // 按键处理
    public final int handleKey(int keystate, int param) {
        if (count == 0) {
            return 0;
        }

        ImageTextItem selected = getSelected();
        // The selected item handles the key first. Only a 1 ends handling here, so a 2 still lets
        // the panel act on direction keys.
        int ret = selected.handleKey(keystate, param);                                                                                           
        if (ret == 1) {
            return 1;
        }

        // The panel acts on its own only when bit 0x1000000 is set.
        if ((keystate & 0x1000000) == 16777216) {                        
            int current = cursor;
            if ((keystate & 4) == 4) {
                // 焦点未移动时 向上翻页
                selectBackward(cursor, firstVisible);
                // The cursor did not move, so the window scrolls up one item; 2 is returned when
                // the last item is then visible.
                if (current == cursor) {
                    scrollUp();
                    if (lastVisible == count) {
                        return 2;
                    }
                }
                return 1;
            } else if ((keystate & 8) == 8) {
                /* 焦点下移
                * 如果到了底部 最后一个了 则 翻页
                * 再次到底的时候 结束
                */
                selectForward(cursor + 1, lastVisible);
                // firstVisible 0 after scrollDown means the window wrapped back to the top.
                if (current == cursor) {
                    scrollDown();
                    if (firstVisible == 0) {
                        return 2;
                    }
                }
                return 1;

            } else if (ret == 0) {
                // Select fires selectCommand if one is set, otherwise the selected item. Bit 0x80
                // fires only for TextInput.
                if ((keystate & 0x10) == 16) {
                    if (selectCommand != null) {
                        notifyListener(selectCommand);
                    } else {
                        notifyListener(selected);
                    }
                    return 2;
                }
                if ((keystate & 0x80) == 128 && (selected instanceof TextInput)) {
                    notifyListener(selected);
                    return 0;
                }

            }
        }

        return 0;
    }

    /**
     * Only items in the visible window are hit-tested, and the first one that contains the point
     * wins. That item's own result steers the rest, and a result of 1 is returned as is. The flag
     * branches below are tried in order, and only the first match acts.
     */
    public final int handlePointer(int x, int y, int flag) {
        if (count == 0) {
            return 0;
        }

        // 在 范围 内
        if (bounds.contains(x, y)) {
            int ret = 0;
            int index = -1;

            // 查找可见元素中 被触摸的元素
            for (int i = firstVisible; i < lastVisible; i++) {
                if (items[i].getBounds().contains(x, y)) {
                    index = i;
                    break;
                }
            }

            if (index != -1 && (ret = getItem(index).handlePointer(x, y, flag)) != 1) {
                // 1、 在范围内触摸  -- --2
                if (ret == 2 && (flag & 0x20000000) == 536870912) {
                    if (index != -1) {
                        select(index);
                    }
                    ret = 2;                                 
                } else if (lastY != y && ((flag & 0x80000000) == 0x80000000)) {  
                    // 元素 滑动 -- --1
                    if (firstVisible != 0 || lastVisible != count) {
                        if (lastY > y) {
                            scrollDown();
                        } else {
                            scrollUp();
                        }
                    }
                    ret = 1;
                } else if (lastY != y && ((flag & 0x10000000) == 0x10000000)) {
                    // 元素 滑动 -- --1
                    if (firstVisible != 0 || lastVisible != count) {
                        if (lastY > y) {
                            scrollDown();
                        } else {
                            scrollUp();
                        }
                    }
                    ret = 1;
                } else if (ret == 2 && ((flag & 0x40000000) == 1073741824) && index != -1) {
                    ImageTextItem item  = getItem(index);
                    // An item that is not yet focused returns 1, and the listener is not told.
                    if (item.isFocused()) {                                            
                        notifyListener(item);
                        ret = 2;
                    } else {
                        ret = 1;
                    }
                }

            }
            // Updated for every point inside bounds, whether an item was hit or not.
            lastY = y;

            return ret;

        }
        return 0;

    }

    private void paintItems(Graphics g) {
        // Draws only the window from firstVisible to lastVisible - 1.
        for (drawIndex = firstVisible; drawIndex < lastVisible; drawIndex++) {
            if (items[drawIndex] != null) {
                items[drawIndex].paint(g);
            }
        }
    }

    /**
     * Returns -1 for an index out of range or for a disabled item such as a text line, and -2 when
     * the index is already the cursor. Otherwise it unfocuses the old cursor item and returns the
     * new index. The item is focused before the -2 check.
     */
    protected final int select(int i) {                                                     
        if (count == 0 || i < 0 || i >= count) {
            return -1;
        }

        ImageTextItem item;
        if (!(item = getItem(i)).isEnabled()) {
            return -1;
        }
        if (!item.isFocused()) {
            item.setFocused(true);
        }
        if (i == cursor) {                                              
            return -2;
        }
        items[cursor].setFocused(false);
        return cursor = i;

    }

    protected final void onLevelChanged() {
        // Flag bit 4 adds 6 to the reported height.
        int extra = (flags & 4) == 4 ? 6 : 0;
        if (visibleLimit == -1) {
            clipRect.width = bounds.width;
            clipRect.height = bounds.height;
            innerRect.width = bounds.width;
            innerRect.height = bounds.height;
            return;
        }

        if (count < visibleLimit) {
            clipRect.width = bounds.width;
            // Height is reserved for the full limit: limit 3, paddedBaseline 20 and flag bit 4
            // give 66.
            clipRect.height = ImageTextItem.paddedBaseline * visibleLimit + extra;
            innerRect.width = clipRect.width;
            innerRect.height = clipRect.height;
            return;
        }

        innerRect.height = extra;
        clipRect.height = extra;
        innerRect.width = 0;
        clipRect.width = 0;
        // 截取 矩形大小 -- 高度取前 visibleLimit 个元素的高度和，宽度取最大值
        for (int i = 0; i < visibleLimit; i++) {
            // Sums the heights of the first visibleLimit items and takes their widest width; count
            // is at least the limit here.
            Rect r = items[i].getClipRect();
            clipRect.height += r.height;
            clipRect.width = clipRect.width > r.width ? clipRect.width : r.width;
            Rect r2 = items[i].getInnerRect();
            innerRect.height += r2.height;
            innerRect.width = innerRect.width > r2.width ? innerRect.width : r2.width;
        }

    }

    private void layoutFlow(int flags) {
        relayout:
        while (true) {
            // Stacks items from firstVisible with no gaps until one passes the usable height, then
            // sets lastVisible to that item's index so it is not drawn. The labelled loop restarts
            // the pass after a remeasure.
            lastVisible = count;
            if (lastVisible == 0) {
                return;
            }

            int height = 0;
            int top = 0;
            focusableCount = 0;
            // 可用高度
            int avail = (flags & 4) == 4
                    ? bounds.height - (bounds.height - (ImageTextItem.halfBaseline << 1) * count) / (count + 1)
                    : bounds.height;
            // With flag bit 4, avail is the height less one of count + 1 shares of what is left
            // after 2 × halfBaseline per item. Example: height 200, halfBaseline 10 and 4 items
            // give (200 - 80) / 5 = 24, so avail is 176 and h is 44.
            int h = avail / count;

            for (int i = firstVisible; i < lastVisible; i++) {
                ImageTextItem item = items[i];
                // 横向长度
                int width = bounds.width;
                if (barShown) {
                    width = width - barWidth - 2;
                }

                Rect inner = item.getInnerRect();
                Rect clip = item.getClipRect();
                // Under flag bit 2, an item taller than its equal share triggers measure while the
                // panel is at level 0.
                if ((flags & 2) == 2 && h < inner.height && level == 0) {
                    measure(bounds.width, avail);
                }
                // Height follows the item's level: level 0 uses its inner height, level 1 its clip
                // height and level 2 its current bounds. Any other level reuses the previous
                // item's height.
                switch (item.getLevel()) {
                    default:
                        break;
                    case 0:
                        height = inner.height;
                        // Alignment bit 0x80 centres the item through its offset: width 240 and
                        // inner width 100 at level 1 give offset 70.
                        if ((item.getAlignment() & 0x80) != 0) {
                            int off = (bounds.width - (ImageTextItem.paddedBaseline << 1) - inner.width) >> 1;
                            item.setOffset(off, item.getOffsetY());
                        }
                        break;
                    case 1:
                        height = clip.height;
                        if ((item.getAlignment() & 0x80) != 0) {
                            int off = (bounds.width - inner.width) >> 1;
                            item.setOffset(off, item.getOffsetY());
                        }
                        break;
                    case 2:
                        height = item.getBounds().height;
                        if ((item.getAlignment() & 0x80) != 0) {
                            int off = (bounds.width - (ImageTextItem.paddedBaseline << 1) - inner.width) >> 1;
                            item.setOffset(off, item.getOffsetY());
                        }
                        break;
                }
                // 位置 大小
                item.setPosition(bounds.x, bounds.y + top);
                item.setSize(width, height);
                item.onLayout();

                if ((top += height) <= avail) {
                    if (item.isHighlighted()) {
                        focusableCount++;
                    }
                    continue;
                }
                // Without a limit, or past the limit, the overflowing item closes the window.
                // Within the limit, measure is tried: a 0 restarts the pass from firstVisible, and
                // any other result closes the window too.
                if (visibleLimit != -1 && i - firstVisible > visibleLimit || visibleLimit == -1) {
                    lastVisible = i;
                } else {
                    // 重新测量后 从头布局
                    if (measure(bounds.width, avail) == 0) {
                        continue relayout;
                    }
                    lastVisible = i;
                }
                break;
            }

            int lastIndex = lastVisible - 1 < 0 ? 0 : lastVisible - 1;
            ImageTextItem lastItem = items[lastIndex];
            // The space left between the bottom of the last placed item and the usable height.
            int remain = bounds.y + avail - lastItem.getBounds().y - lastItem.getBounds().height;
            if (focusableCount > 0 || (flags & 2) == 2 || remain < lastItem.getBounds().height) {
                int n = lastVisible - firstVisible;
                if (remain > 0 && n > 0) {
                    // 将剩余高度分给元素
                    int z;
                    // Shares go only to highlighted items when any exist, otherwise to every
                    // visible item, with at least 1 each. Example: remain 30 over 3 highlighted
                    // items gives 10 each.
                    if ((z = remain / (focusableCount > 0 ? focusableCount : n)) <= 0) {
                        z = 1;
                    }
                    int y = 0;
                    for (int i = firstVisible; i < lastVisible; i++) {
                        ImageTextItem item = items[i];
                        int k = !item.isHighlighted() && focusableCount > 0 ? 0 : z;

                        item.setPosition(bounds.x, bounds.y + y);
                        // Restacks the items from the top with their offsets added back twice, and
                        // stops once remain is used up.
                        item.setSize(item.getBounds().width + (item.getOffsetX() << 1), item.getBounds().height + (item.getOffsetY() << 1) + k);

                        remain -= k;
                        item.onLayout();

                        if (remain <= 0) {
                            return;
                        }
                        y += item.getBounds().height;
                    }
                }
            }
            return;
        }

    }

    // 根据内容高度计算滚动条
    protected final void updateScrollBar() {
        if (scrollBarEnabled) {
            if (!isOverflowing()) {
                barShown = false;
                return;
            }
            barShown = true;
            if (barShown) {
                int contentHeight = getContentHeight();
                // Example: height 200 and content 800 give a bar 50 long, and a scroll offset of
                // 400 places it at 100.
                barLength = bounds.height * bounds.height / contentHeight;
                barOffset = getScrollOffset() * bounds.height / contentHeight;
            }
        }
    }

    protected final boolean isOverflowing() {
        return getContentHeight() > bounds.height;
    }

    protected final int getContentHeight() {
        if (count > 0) {
            // Estimated as count times the selected item's inner height.
            return getItem(cursor).getInnerRect().height * count;
        }
        return 0;
    }

    protected final int getScrollOffset() {
        if (count <= 0) {
            return 0;
        }
        int first = firstVisible;
        // firstVisible times the first visible item's inner height.
        return first * getItem(first).getInnerRect().height;
    }

    private void scrollDown() {
        if (count == 0) {
            return;
        }
        // When the last item is visible, the window wraps to the top and selection moves forward
        // from there. Otherwise the window starts one item later, and selection is searched
        // backward from its new end.
        if (lastVisible == count) {
            firstVisible = 0;
            onLayout();
            selectForward(firstVisible, lastVisible);
        } else {
            firstVisible = ++firstVisible % count;
            onLayout();
            selectBackward(lastVisible, firstVisible);                                          
        }

    }

    private void scrollUp() {
        if (count == 0) {
            return;
        }

        // At the top, the window jumps to the end. firstVisible -1 and lastVisible 0 make the
        // first scrollDown set firstVisible to 0, and later calls step it until the last item
        // fits. Otherwise the window starts one item earlier, modulo count.
        if (firstVisible == 0) {                    
            firstVisible = -1;
            for (lastVisible = 0; lastVisible < count; ) {
                scrollDown();
            }

        } else {
            firstVisible = (--firstVisible + count) % count;
            onLayout();
            selectForward(firstVisible, lastVisible);
        }
    }

    public final int measure(int width, int height) {
        // At level 1 this returns 1 at once. Otherwise each level-0 item is measured at its
        // current size, and the panel drops to level 0 if any such item was found, else moves to
        // level 1; the new level is returned.
        if (level == 1)
            return 1;
        int newLevel = 1;
        for (int i = 0; i < count; i++) {
            ImageTextItem item;
            int lvl = (item = items[i]).getLevel();
            if (lvl == 0) {
                Rect itemBounds = item.getBounds();
                item.measure(itemBounds.width, itemBounds.height);
                newLevel = 0;
            }
        }
        setLevel(newLevel);
        return newLevel;
    }

    private void appendFlag(boolean flag) {
        if (textFlags == null)
            textFlags = new boolean[items.length];
        // Created at the items capacity and doubled once full, in the same way as texts.
        entryCount++;
        if (entryCount == textFlags.length) {
            boolean nf[];
            System.arraycopy(textFlags, 0, nf = new boolean[entryCount << 1], 0, entryCount);
            textFlags = nf;
        }
        textFlags[entryCount - 1] = flag;
    }

    protected final void append(ImageTextItem item, boolean flag) {
        // addItem passes true only once text exists, which is after addText has created
        // originalItems.
        if (flag) {
            originalCount++;
            if (originalCount == originalItems.length) {
                ImageTextItem ni[];
                System.arraycopy(originalItems, 0, ni = new ImageTextItem[originalCount << 1], 0, originalCount);
                originalItems = ni;
            }
            originalItems[originalCount - 1] = item;
            appendFlag(false);
        }
        super.append(item, flag);
    }

}
