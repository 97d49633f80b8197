/*
 * Shows the result image held by the controller's context and turns mouse gestures into map
 * navigation requests. A left-button drag works in three steps: mousePressed records the anchor,
 * mouseDragged draws a rubber-band rectangle, and mouseReleased orders the corners, converts them
 * to world coordinates and sends a zoom request. A right-button release sends a pan request for
 * the world point under the cursor. Both conversions scale pixel positions linearly across the
 * context's current map bounding box, read as min x, min y, max x, max y. While a request runs the
 * wait cursor is shown, and any failure is reported in a dialog.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ResultImagePanel extends JPanel implements MouseListener, MouseMotionListener {
    
    NetworkController controller;
    
    /**
     * Pressed and dragged positions are shared across the press, drag and release handlers of one
     * left-button gesture.
     */
    private int mousePressedX, mousePressedY, mouseReleasedX, mouseReleasedY;
    private boolean mouseCurrentlyBeingDragged = false;
    private int mouseDraggedX, mouseDraggedY, mouseMovedX, mouseMovedY;
    
    /**
     * The cursor at construction, restored after each zoom or pan request.
     */
    private Cursor oldCursor;
    
    public ResultImagePanel(NetworkController controller){
        super();
        this.controller = controller;
        addMouseListener(this);
        addMouseMotionListener(this);
        oldCursor = this.getCursor();
    }
    
    @Override
    public void paintComponent(Graphics g){
        super.paintComponent(g);
        // With no context there is nothing to draw yet, so only the background is painted.
        if(controller.getContext() == null) return;
        try{
            g.drawImage(controller.getContext().getResultImage(), 0, 0, Color.WHITE, this);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    @Override
    public Dimension getPreferredSize(){
        return controller.getContext().getImageDimension();
    }
    
    
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    public void mouseMoved(MouseEvent e){
        mouseMovedX = e.getX();
        mouseMovedY = e.getY();
    }
    
    public void mouseClicked(MouseEvent e) {}
    
    public void mouseReleased(MouseEvent e){
        // Left button: zoom to the dragged rectangle
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0){
            if(controller.getContext().getResultImage() == null) 
                return;
            mouseReleasedX = e.getX();
            mouseReleasedY = e.getY();
            mouseCurrentlyBeingDragged = false;
            
            int smallX, bigX, smallY, bigY;
            if(mousePressedX < mouseReleasedX){
                smallX = mousePressedX;
                bigX = mouseReleasedX;
            }else{
                smallX = mouseReleasedX;
                bigX = mousePressedX;
            }
            if(mousePressedY < mouseReleasedY){
                smallY = mousePressedY;
                bigY = mouseReleasedY;
            }else{
                smallY = mouseReleasedY;
                bigY = mousePressedY;
            }
            
            // A drag of two pixels or less on either axis is ignored: press (10,10) and release
            // (11,50) gives a width of 1, so no zoom is sent.
            if((Math.abs(bigX-smallX) <= 2) || (Math.abs(bigY-smallY) <= 2))
                return;
            
            // The device bottom edge (bigY) maps to the lower world y, giving the order min x, min
            // y, max x, max y.
            double[] mbr = new double[4];
            mbr[0] = deviceXToWorldX(smallX);
            mbr[1] = deviceYToWorldY(bigY);
            mbr[2] = deviceXToWorldX(bigX);
            mbr[3] = deviceYToWorldY(smallY);
            
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try {
                controller.getContext().mvZoomRequest(mbr);
                repaint();
            } catch(Exception ex){
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, ex.toString(), "Zoom Error", JOptionPane.ERROR_MESSAGE);
            }
            // Exceptions from the request are caught above, so the cursor is always restored.
            setCursor(oldCursor);
        }
        
        // Right button: pan to the clicked point
        if(((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) ){
            int x = e.getX();
            int y = e.getY();
            double point[] = new double[2];
            point[0] = deviceXToWorldX(x);
            point[1] = deviceYToWorldY(y);
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try {
                controller.getContext().mvPanRequest(point);
                repaint();
            } catch(Exception ex){
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, ex.toString(), "Pan Error", JOptionPane.ERROR_MESSAGE);
            }
            setCursor(oldCursor);
        }
    }
    
    public void mousePressed(MouseEvent e){
        if((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0){
            mousePressedX = e.getX();
            mousePressedY = e.getY();
            mouseCurrentlyBeingDragged = true;
            // Starting the drag point at the press point makes the first erase pass in
            // mouseDragged draw at the anchor.
            mouseDraggedX = mousePressedX;
            mouseDraggedY = mousePressedY;
        }
    }
    
    public void mouseDragged(MouseEvent e){
        if((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0){
            // XOR drawing is self-inverse, so redrawing the previous rectangle erases it before
            // the new one is drawn, without a full repaint.
            Graphics2D g2 = (Graphics2D)getGraphics();
            g2.setColor(Color.red);
            g2.setXORMode(Color.white);
            g2.drawRect(  Math.min(mousePressedX, mouseDraggedX), Math.min(mousePressedY, mouseDraggedY),
                    Math.abs(mouseDraggedX-mousePressedX), Math.abs(mouseDraggedY-mousePressedY));
            mouseDraggedX = e.getX();
            mouseDraggedY = e.getY();
            int selectedX = Math.min(mousePressedX, mouseDraggedX);
            int selectedY = Math.min(mousePressedY, mouseDraggedY);
            g2.setColor(Color.red);
            g2.setXORMode(Color.white);
            g2.drawRect(    selectedX, selectedY,
                    Math.abs(mouseDraggedX-mousePressedX), Math.abs(mouseDraggedY-mousePressedY));
            // Paint mode is restored and the temporary graphics context is released on every drag
            // event.
            g2.setPaintMode();
            g2.dispose();
        }
    }
    
    
    /**
     * For example, a 400-pixel-wide image with bounds [0,0,100,50] maps x=200 to 0 + (200/400)*100
     * = 50.
     */
    public double deviceXToWorldX(int x){
        Dimension imageSize = controller.getContext().getImageDimension();
        double width = imageSize.getWidth();
        double mapMBR[] = controller.getContext().getCurrentMapMBR();
        double deltaLon = mapMBR[2] - mapMBR[0];
        return (mapMBR[0]+(x/width)*deltaLon);
    }
    
    public double deviceYToWorldY(int y){
        Dimension imageSize = controller.getContext().getImageDimension();
        double height = imageSize.getHeight();
        // Device y grows downwards, world y grows upwards
        int yInverted = (int)height-y;
        double mapMBR[] = controller.getContext().getCurrentMapMBR();
        double deltaLat = mapMBR[3] - mapMBR[1];
        // With height 200 and y=50, yInverted is 150, so the result is min y + 0.75 * deltaLat.
        return (mapMBR[1]+(yInverted/height)*deltaLat);
    }
}
