import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The program as LODViewer joins it, on the sample database that stubs/db/start.sh loads.
 */
class Sample {
    static final String DB_URL = "jdbc:postgresql://localhost:5432/mdnetwork";
    static final Dimension IMAGE = new Dimension(650, 650);

    /** the title and message of each dialog, closed at once, since the last Sample was made */
    static final List<String> dialogs = new CopyOnWriteArrayList<>();

    static {
        new Timer(50, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    JOptionPane pane = all((JDialog) window, JOptionPane.class).get(0);
                    dialogs.add(((JDialog) window).getTitle() + ": " + pane.getMessage());
                    window.dispose();
                }
            }
        }).start();
    }

    final JPanel root = new JPanel();
    final NetworkController controller = new NetworkController(root);
    final NetworkContext context;

    Sample() throws Exception {
        dialogs.clear();
        controller.init(DB_URL, "mdnetwork", "mdnetwork", "SAMPLE_NETWORK", "http://localhost:8888/mapviewer/omserver",
                        "mdnetwork", "", IMAGE, 4, 1, 1, 5, 102, 0.5, 2025, 0.2, 3, 250);
        controller.displayDataSourcePanel();
        context = controller.getContext();
    }

    /**
     * What "Analyze" does once the data source panel has checked the connection.
     */
    Sample open(String network) throws Exception {
        context.refreshDataSource(DB_URL, "mdnetwork", "mdnetwork", network, context.getMvServiceUrl(),
                                  context.getMvDataSourceName(), "", IMAGE, 4);
        controller.displayAnalysisPanel();
        return this;
    }

    /**
     * Each path of the result text as "cost [node ids]", in order.
     */
    List<String> analyze(int operation) throws Exception {
        context.setOperation(operation);
        context.analyze();
        List<String> paths = new ArrayList<>();
        Matcher m = Pattern.compile("cost (\\S+)\\n\\s+node ids: (\\[.*\\])").matcher(context.getResultText());
        while (m.find()) {
            paths.add(m.group(1) + " " + m.group(2));
        }
        return paths;
    }

    void press(String buttonText) {
        all(root, AbstractButton.class).stream().filter(b -> buttonText.equals(b.getText())).findFirst()
                .orElseThrow().doClick();
    }

    /**
     * The components of this type below the container, in the order of the tree.
     */
    static <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }
}
