/*
 * Shows the context's result text in a read-only text area that scrolls inside a 400×400 pane. The
 * text is only reloaded when refresh is called, and the constructor calls it once, so the
 * controller must already have a context.
 */
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ResultTextPanel extends JPanel {
    
    NetworkController controller;
    JScrollPane scrollPane;
    JTextArea textArea;
    
    private static final Dimension dim = new Dimension(400,400);
    
    public ResultTextPanel(NetworkController controller){
        super();
        setBackground(Color.WHITE);
        this.controller = controller;
        textArea = new JTextArea();
        textArea.setEditable(false);
        scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(dim);
        add(scrollPane);
        refresh();
    }
    
    /**
     * Replaces the whole text with the context's current result text, then revalidates and
     * repaints the panel.
     */
    public void refresh(){
        String resultText = controller.getContext().getResultText();
        textArea.setText(resultText);
        revalidate();
        repaint();
    }
    
}
