/*
 * Builds page widgets directly, lays them out at fixed sizes and checks the geometry, focus moves,
 * text splitting and painting with missing images. A single fresh start serves the whole class,
 * and each test creates its own widgets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The widgets the pages are built from: grids, items, text wrapping, frames and the status bar. */
public class WidgetsTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.server();
        Phone.startFresh();
    }

    @Test
    public void gridLaysOutABlockOnceAndMovesFocusAcrossAnEmptyCell() {
        ImageTextItem a = new ImageTextItem("甲"), b = new ImageTextItem("乙"), c = new ImageTextItem("丙");
        GridPanel grid = new GridPanel();
        // Item a fills a 2x2 block and (1,2) is empty. With 91 pixels over 3 cells, each cell is
        // 30 wide, so a single rectangle for a spans 60 by 60.
        grid.setPortraitCells(new ImageTextItem[][] {{a, a, b}, {a, a, null}, {c, c, c}});
        grid.setSize(91, 91);
        grid.onLayout();
        assertEquals(60, a.getBounds().width);
        assertEquals(60, a.getBounds().height);

        grid.setFocus(0, 0, true);
        // Key code 2 moves focus from a to b and returns 1.
        assertEquals(1, grid.handleKey(2, 0));
        assertFalse(a.isFocused());
        assertTrue(b.isFocused());
        // Two presses of key code 8 take focus from b past the empty cell below it down to c.
        grid.handleKey(8, 0);
        grid.handleKey(8, 0);
        assertTrue(c.isFocused());

        final Widget[] pressed = new Widget[1];
        grid.setListener((widget, container) -> pressed[0] = widget);
        // Point (90, 90) lies in the bottom-right cell, which belongs to c. The call returns 2 and
        // passes c to the listener.
        assertEquals(2, grid.handlePointer(90, 90, 0x40000000));
        assertSame(c, pressed[0]);
    }

    @Test
    public void centredItemsPutTheTextBesideTheImage() {
        ImageTextItem item = new ImageTextItem("/3.png", "文字", Font.getDefaultFont());
        item.setAlignment(3);
        item.setSize(240, 40);
        item.onLayout();
        // With alignment 3, the text rectangle must start at or right of the image's right edge.
        assertTrue(item.imageRect.width > 0);
        assertTrue(item.textRect.x >= item.imageRect.x + item.imageRect.width);
    }

    @Test
    public void textKeepsItsLastCharacterOnceAndItsItemsAfterAReset() {
        Font font = Font.getDefaultFont();
        // The markup tag does not add a line, and an empty string still gives one line.
        assertEquals(1, TextWrapper.wrap("<phead/>余额不足", 200, 0, font).length);
        assertEquals(1, TextWrapper.wrap("", 200, 0, font).length);
        StringBuffer numbers = new StringBuffer();
        for (int i = 0; i < 250; i++) {
            numbers.append(i).append(',');
        }
        // With 250 numbers, each followed by a comma, the item at index 249 must be "249", so the
        // last item is kept once.
        assertEquals("249", new TextWrapper().split(numbers.toString(), ",")[249]);

        TextFlowPanel panel = new TextFlowPanel(-1);
        panel.addText("<phead/>余额不足", 0);
        panel.setSize(200, 200);
        panel.onLayout();
        assertEquals(1, panel.getItemCount());

        // After reset, the added item comes first and the new text follows, giving exactly two
        // texts.
        panel.reset();
        panel.addItem(new ImageTextItem("甲"));
        panel.addText("新", 0);
        panel.onLayout();
        Vector texts = Phone.texts(panel);
        assertEquals("甲", texts.elementAt(0));
        assertEquals(2, texts.size());
    }

    @Test
    public void framesAndTheProgressBarDrawWithoutAnImageOrATotal() {
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        // Frames built with no image must paint without throwing.
        new TileImage(null).paint(g);
        TiledBorder border = new TiledBorder(null);
        border.setSize(100, 50);
        border.paint(g);

        LoadingPanel bar = new LoadingPanel(2, 0);
        bar.setPosition(0, 100);
        bar.setSize(240, 50);
        bar.onLayout();
        bar.paint(g);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 0, 145, 1, 1);
        // The bar spans y 100 to 150, so the pixel at (0, 145) lies inside it and must be painted
        // blue.
        assertEquals(0x0000ff, pixel[0] & 0xffffff);

        // Rectangles at (50, 50) and (45, 45), each 10 square, overlap from 50 to 55.
        assertTrue(new Rect(50, 50, 10, 10).intersects(45, 45, 10, 10));
    }
}
