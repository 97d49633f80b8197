import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/**
 * The map jobs of the analysis panel: partition outlines, zoom, fit and pan.
 */
class MapTest {

    @Test
    void partitionOutlines() throws Exception {
        Sample s = new Sample().open("SAMPLE_NETWORK");
        s.press("MBRs");
        assertNotNull(s.context.getPartitionImage());
        // the four corners of the grid, each with its nodes' rectangle; the map frames them all
        assertEquals("4", s.context.getNetworkInfo().get("Number Of Partitions"));
        assertArrayEquals(new double[] {0, 0, 400, 400}, s.context.getCurrentMapMBR());
    }

    @Test
    void zoomFitAndPan() throws Exception {
        Sample s = new Sample().open("SAMPLE_NETWORK");
        s.press("Compute"); // the path from 1 to 5 lies in [0, 0, 400, 100]; the map is 480 square
        assertArrayEquals(new double[] {-40, -190, 440, 290}, s.context.getCurrentMapMBR());
        s.press("2X");
        assertArrayEquals(new double[] {80, -70, 320, 170}, s.context.getCurrentMapMBR());
        s.press("0.5X");
        s.press("0.5X");
        assertArrayEquals(new double[] {-280, -430, 680, 530}, s.context.getCurrentMapMBR());
        s.press("Fit");
        assertArrayEquals(new double[] {-40, -190, 440, 290}, s.context.getCurrentMapMBR());

        // 650 pixels show 480 units: a right click 65 pixels right of the centre moves it 48
        ResultImagePanel panel = Sample.all(s.root, ResultImagePanel.class).get(0);
        panel.mouseReleased(mouse(panel, MouseEvent.MOUSE_RELEASED, 390, 325, MouseEvent.BUTTON3));
        assertArrayEquals(new double[] {8, -190, 488, 290}, s.context.getCurrentMapMBR());
        // a left drag from (65, 65) to (325, 325) zooms to the square it spans
        panel.mousePressed(mouse(panel, MouseEvent.MOUSE_PRESSED, 65, 65, MouseEvent.BUTTON1));
        panel.mouseReleased(mouse(panel, MouseEvent.MOUSE_RELEASED, 325, 325, MouseEvent.BUTTON1));
        assertArrayEquals(new double[] {56, 50, 248, 242}, s.context.getCurrentMapMBR());
        assertEquals(650, s.context.getResultImage().getWidth(null));
    }

    private static MouseEvent mouse(ResultImagePanel panel, int id, int x, int y, int button) {
        return new MouseEvent(panel, id, 0, 0, x, y, 1, button == MouseEvent.BUTTON3, button);
    }
}
