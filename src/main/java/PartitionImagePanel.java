/*
 * Paints the context's partition image at the top-left corner on a white background, and reports
 * the context's image dimension as its preferred size, so the layout fits the image.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Draws the partition image of the current network context.
 */
public class PartitionImagePanel
        extends JPanel {

    // controller
    NetworkController controller;

    public PartitionImagePanel(NetworkController controller) {
        this.controller = controller;
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Painting can happen before the controller has a context; the panel then stays blank.
        if (this.controller.getContext() == null) {
            return;
        }
        try {
            g.drawImage(this.controller.getContext().getPartitionImage(), 0, 0, Color.WHITE, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Dimension getPreferredSize() {
        return this.controller.getContext().getImageDimension();
    }
}
