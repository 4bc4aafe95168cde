/*
 * Lays out and drives a grid of ImageTextItem cells over the container bounds. onLayout picks
 * activeCells from the landscape or portrait array by whether the bounds are wider than tall. It
 * gives each cell an equal share of the bounds and merges cells holding the same item as the cell
 * above or to the left into one rectangle. paint draws the cells, handleKey moves focus between
 * distinct items, and handlePointer maps a point to a cell. focusCol and focusRow outlive each
 * relayout, so they must be valid indices in every array that becomes active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 网格布局的容器
 */
public final class GridPanel extends Container {

    // 绘制时的行索引
	private int row;
    // 绘制时的列索引
	private int col;
    // 聚焦列
	private int focusCol;
    // 聚焦行
	private int focusRow;

    // 聚焦
	private boolean focused;
    // 竖屏
	private ImageTextItem[][] portraitCells;
    // 横屏
	private ImageTextItem[][] landscapeCells;
    // 当前的分割区域
	private ImageTextItem[][] activeCells;
    // 分割区域的大小
	private final Rect cellSize = new Rect();

    public GridPanel() {
    }

    /**
     * 用于设置 竖屏格子内容 如菜单
     */
    public final void setPortraitCells(ImageTextItem[][] items) {
        // Stored as given and indexed [row][col]. It takes effect at the next onLayout, which
        // falls back to the other array when one of them is null.
        portraitCells = items;
    }

    /**
     * 用于设置 横屏格子内容 如菜单
     */
    public final void setLandscapeCells(ImageTextItem[][] items) {
        landscapeCells = items;
    }

    /**
     * Cells are drawn from the last row and column back to the first, and null rows and cells are
     * skipped. An item that fills several cells is painted once for each of them.
     */
    public final void paint(Graphics g) {
		super.paint(g);
		//绘制格子区域
		if (activeCells != null)
			 for (row = activeCells.length - 1; row >= 0; row--) {
				if (activeCells[row] != null)
					 for (col = activeCells[row].length - 1; col >= 0; col--)
						if (activeCells[row][col] != null)
							activeCells[row][col].paint(g);

			}

	}

    /**
     * Clears the cell at the old indices before storing the new ones, and the instanceof tests
     * also skip null cells. Neither index pair is range-checked here. focused is kept so onLayout
     * can reapply it after switching arrays.
     */
    public final void setFocus(int col, int row, boolean flag) {
		focused = flag;

		//失去焦点
		if (activeCells != null && (activeCells[focusRow][focusCol] instanceof ImageTextItem))
			activeCells[focusRow][focusCol].setFocused(false);

		//获取焦点
		focusCol = col;
		focusRow = row;
		if (activeCells != null && (activeCells[focusRow][focusCol] instanceof ImageTextItem))
			activeCells[focusRow][focusCol].setFocused(flag);

	}

    /**
     * The focused cell handles the key first, and a non-zero result is passed on. Otherwise only
     * the first set bit of 1, 2, 4 and 8 acts, moving to a lower column, a higher column, a lower
     * row or a higher row; bit 16 returns 2. Returns 1 after a move, else 0.
     */
    public final int handleKey(int keystate, int param) {
		if (activeCells == null)
			return 0;
		// 当前格子内焦点移动
		int ret = activeCells[focusRow][focusCol] == null ? 0 : activeCells[focusRow][focusCol].handleKey(keystate, param);
		if (ret != 0)
			return ret;

		// 焦点移动到其他格子.
		// 保存上次 焦点
		int lastCol = focusCol;
		int lastRow = focusRow;
		if ((keystate & 1) == 1) {
			// Steps past cells that hold the same item as their right neighbour, so one key leaves
			// a merged item. Example: row [A, B, B] with focusCol 2 finds B equal to B, then B
			// unlike A, and ends at column 0. If no different cell is found, ret stays 0.
			for (int col = focusCol; col > 0; col--)                   
				if (activeCells[focusRow][col] != activeCells[focusRow][col - 1]) {
					focusCol = col - 1;
                    ret = 1;
					break;
				}

		} else if ((keystate & 2) == 2) {
			int boundCol = activeCells[focusRow].length - 1;
			for (int col = focusCol; col < boundCol; col++)
				if (activeCells[focusRow][col] != activeCells[focusRow][col + 1]) {
					focusCol = col + 1;
                    ret = 1;
					break;
				}

		} else if ((keystate & 4) == 4) {
			for (int row = focusRow; row > 0; row--)
				if (activeCells[row][focusCol] != activeCells[row - 1][focusCol]) {
					focusRow = row - 1;
                    ret = 1;
					break;
				}

		} else if ((keystate & 8) == 8) {
			int boundRow = activeCells.length - 1;
			for (int row = focusRow; row < boundRow; row++)
				if (activeCells[row][focusCol] != activeCells[row + 1][focusCol]) {
					focusRow = row + 1;
                    ret = 1;
					break;
				}

		} else if ((keystate & 16) == 16) {
            //获取焦点 返回2
			return 2;
		}
        //焦点 移动到了其他 格子
		if (ret == 1) {
			// focusCol and focusRow already point at the new cell, which newCol and newRow keep.
			// The first call clears the new cell and the old one and puts the indices back. The
			// second call moves the indices forward again and focuses the new cell.
			int newCol = focusCol, newRow = focusRow;
			setFocus(lastCol, lastRow, false);
			setFocus(newCol, newRow, true);
			return 1;
		}                                                                 
        return 0;
	}

    /**
     * The cell index comes from dividing by cellSize, so onLayout must have run first to make it
     * non-zero. Returns 2 for any press inside bounds, even when childListener is null.
     */
    public final int handlePointer(int x, int y, int flag) {
		//表格区域contains(x, y)  flag == 1073741824
		if (activeCells != null && bounds.contains(x, y) && ((flag & 0x40000000) != 0)) {
			//获取焦点
            // A press in the pixels left over by the integer division belongs to the last row or
            // column.
            int row = Math.min((y - bounds.y) / cellSize.height, activeCells.length - 1);
            // Example: a width of 100 over 3 columns gives cellSize.width 33, so a point 99 pixels
            // in computes 3, which is cut to 2. The column bound uses the hit row's own length.
            int col = Math.min((x - bounds.x) / cellSize.width, activeCells[row].length - 1);
			if (childListener != null) {
                childListener.handleEvent(activeCells[row][col], this);
			}
			return 2;
		}
		return 0;
	}

    // ---------------------------- 重新布局 -------------------------------
    public final void onLayout() {
        if (landscapeCells == null && portraitCells == null) {
            return;
        }
        // 先去焦点
		if (activeCells != null && (activeCells[focusRow][focusCol] instanceof ImageTextItem))
			activeCells[focusRow][focusCol].setFocused(false);

		// 宽大于高，说明就是横屏
        if (bounds.width > bounds.height) {
            // The old focused cell was cleared first because the indices are about to address a
            // different array. setFocus then reapplies the saved focused state at the same indices
            // in the new array.
            activeCells = landscapeCells == null ? portraitCells : landscapeCells;
        } else {
            activeCells = portraitCells == null ? landscapeCells : portraitCells;
        }
		setFocus(focusCol, focusRow, focused);

		//获取表格数组大小
		int cols = activeCells[0].length;
		// cols comes from row 0 and bounds the loop for every row, so row 0 must not be null and
		// each non-null row must hold at least cols cells.
		int rows = activeCells.length;

		//重新计算每个格子的大小
        Rect cellRect = new Rect();
		cellSize.width = bounds.width / cols;
		cellSize.height = bounds.height / rows;

        // 布局格子
		ImageTextItem left = null;
		ImageTextItem above = null;
        for (int row = 0; row < rows; row++) {
            if (activeCells[row] != null) {
                for (int col = 0; col < cols; col++) {
                    if (activeCells[row][col] != null) {
                        int x = bounds.x;
                        int y = bounds.y;
                        // 上方与左侧的格子
                        above = row > 0 ? activeCells[row - 1][col] : null;
                        left = col > 0 ? activeCells[row][col - 1] : null;

                        //设置格子大小
                        ImageTextItem item = activeCells[row][col];
                        // cellRect keeps the bounds the item was given at an earlier cell, and the
                        // merge below grows that rectangle.
                        cellRect.set(item.getBounds());
                        int width;
                        // 组合 宽度 或者 属性
                        if (level == 3) {
                            // At level 3 each cell starts at its left neighbour's right edge, and
                            // the last column reaches the right edge of the bounds. Example: width
                            // 240 with items 80 and 60 wide puts the third column at x 140 with
                            // width 100.
                            if (left != null) {
                                Rect leftRect = left.getBounds();
                                x = leftRect.x + leftRect.width;
                            }

                            if (col == cols - 1) {
                                width = (bounds.x + bounds.width) - x;
                            } else {
                                width = item.getInnerRect().width;
                            }

                        } else {
                            x = bounds.x + col * cellSize.width;
                            width = cellSize.width;
                        }

                        //高度
                        y = bounds.y + row * cellSize.height;
                        int height = cellSize.height;
                        // 与上方或左侧为同一对象时 合并区域

                        // An item equal to both was already given its whole block at the cell to
                        // its left.
                        if (item == above && item == left) {
                            continue;
                        }
                        // Example: with cells 40 high, an item in rows 0 and 1 gets height 40 at
                        // row 0, then at row 1 keeps that y and grows to 80.
                        if (item == above) {
                            x = cellRect.x;
                            y = cellRect.y;
                            width = cellRect.width;
                            height += cellRect.height;
                        }
                        // In a rightward merge the widths add up, while y and height stay as they
                        // were set at the left cell.
                        if (item == left) {
                            x = cellRect.x;
                            y = cellRect.y;
                            width += cellRect.width;
                            height = cellRect.height;
                        }
                        //位置
                        item.setPosition(x, y);
                        // 大小
                        item.setSize(width, height);
                        // 执行布局
                        item.onLayout();
                    }
                }
            }
        }
	}

    public final int measure(int width, int height) {
        return 0;
	}

    protected final void onLevelChanged() {
		// At level 2 both rectangles equal the bounds.
		if (level == 2) {
			innerRect.set(bounds);
			clipRect.set(bounds);
			return;
		}
		innerRect.set(0, 0, 0, 0);
		clipRect.set(0, 0, 0, 0);
		// 更新内部和 截取
		if (activeCells == null)
            activeCells = portraitCells == null ? landscapeCells : portraitCells;

        // Height sums each row's tallest cell and width is the widest single cell, so rows with
        // heights 10 and 20, then 15, give height 35. activeCells is set here only if no layout
        // has chosen one yet, and the portrait array is preferred.
        if (activeCells != null) {
            for (int i = activeCells.length - 1; i >= 0; i--) {
                int maxInnerHeight = 0;
                int maxClipHeight = 0;
                for (int j = activeCells[i].length - 1; j >= 0; j--) {
                    if (activeCells[i][j] != null) {
                        Rect inner = activeCells[i][j].getInnerRect();
                        Rect clip = activeCells[i][j].getClipRect();
                        // 取每行的最大高度
                        maxInnerHeight = maxInnerHeight > inner.height ? maxInnerHeight : inner.height;
                        maxClipHeight = maxClipHeight > clip.height ? maxClipHeight : clip.height;
                        // 取最大宽度
                        innerRect.width = innerRect.width > inner.width ? innerRect.width : inner.width;
                        clipRect.width = clipRect.width > clip.width ? clipRect.width : clip.width;
                    }
                }
                innerRect.height += maxInnerHeight;
                clipRect.height += maxClipHeight;
            }
        }
    }
}
