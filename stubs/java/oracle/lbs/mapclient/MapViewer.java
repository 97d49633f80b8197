package oracle.lbs.mapclient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the client of the MapViewer map server: it contacts no server and draws no base
 * map. run() draws the features added since the last removeAll...Features() itself, with Java2D,
 * on a white image of the device size, the square of setCenterAndSize filling it, y upwards. The
 * style names are the server's and are not read: a polygon is drawn as a grey outline with its
 * label, a line as a blue path, a point as a red marker with its label.
 */
public class MapViewer {
    private String serviceURL;
    private String dataSourceName;
    private String baseMapName;
    private Dimension deviceSize;
    private double centerX;
    private double centerY;
    private double size;
    private final List<Feature> points = new ArrayList<>();
    private final List<Feature> lines = new ArrayList<>();
    private final List<Feature> polygons = new ArrayList<>();
    private BufferedImage image;

    public MapViewer(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public String getServiceURL() {
        return this.serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public String getDataSourceName() {
        return this.dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getBaseMapName() {
        return this.baseMapName;
    }

    public void setBaseMapName(String baseMapName) {
        this.baseMapName = baseMapName;
    }

    public Dimension getDeviceSize() {
        return this.deviceSize;
    }

    public void setDeviceSize(Dimension deviceSize) {
        this.deviceSize = deviceSize;
    }

    /**
     * The image is always kept in memory, whatever the format.
     */
    public void setImageFormat(int format) {
    }

    public void removeAllPointFeatures() {
        this.points.clear();
    }

    public void removeAllLinearFeatures() {
        this.lines.clear();
    }

    public void removeAllPolygonFeatures() {
        this.polygons.clear();
    }

    public void addPointFeature(double x, double y, int srid, String style, String label, String labelStyle,
                                Object renderingStyle) {
        this.points.add(new Feature(new double[] {x, y}, label));
    }

    public void addLinearFeature(double[] ordinates, int srid, String style, Object labelStyle,
                                 Object renderingStyle) {
        this.lines.add(new Feature(ordinates, null));
    }

    public void addPolygonFeature(double[][] rings, int srid, String style, String label, String labelStyle,
                                  boolean labelAlways) {
        for (double[] ring : rings) {
            this.polygons.add(new Feature(ring, label));
        }
    }

    public void setCenterAndSize(double centerX, double centerY, double size) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.size = size;
    }

    /**
     * Without a device size there is nothing to draw on; without a map size only the white image
     * is drawn.
     */
    public void run() {
        if (this.deviceSize == null) {
            return;
        }
        this.image = new BufferedImage(this.deviceSize.width, this.deviceSize.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = this.image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, this.deviceSize.width, this.deviceSize.height);
        if (this.size > 0) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.GRAY);
            for (Feature polygon : this.polygons) {
                g.draw(path(polygon.ordinates));
                label(g, polygon, 6, -6);
            }
            g.setColor(Color.BLUE);
            g.setStroke(new BasicStroke(3));
            for (Feature line : this.lines) {
                g.draw(path(line.ordinates));
            }
            g.setColor(Color.RED);
            for (Feature point : this.points) {
                Point2D p = device(point.ordinates[0], point.ordinates[1]);
                g.fillOval((int) p.getX() - 5, (int) p.getY() - 5, 10, 10);
                label(g, point, 7, -7);
            }
        }
        g.dispose();
    }

    public Image getGeneratedMapImage() {
        return this.image;
    }

    private Path2D path(double[] ordinates) {
        Path2D path = new Path2D.Double();
        for (int i = 0; i + 1 < ordinates.length; i += 2) {
            Point2D p = device(ordinates[i], ordinates[i + 1]);
            if (i == 0) {
                path.moveTo(p.getX(), p.getY());
            } else {
                path.lineTo(p.getX(), p.getY());
            }
        }
        return path;
    }

    /**
     * The label, when there is one, beside the feature's first point.
     */
    private void label(Graphics2D g, Feature feature, int dx, int dy) {
        if (feature.label != null) {
            Point2D p = device(feature.ordinates[0], feature.ordinates[1]);
            g.drawString(feature.label, (float) p.getX() + dx, (float) p.getY() + dy);
        }
    }

    private Point2D device(double x, double y) {
        return new Point2D.Double((x - this.centerX + this.size / 2) / this.size * this.deviceSize.width,
                                  (this.centerY + this.size / 2 - y) / this.size * this.deviceSize.height);
    }

    private static class Feature {
        final double[] ordinates;
        final String label;

        Feature(double[] ordinates, String label) {
            this.ordinates = ordinates;
            this.label = label;
        }
    }
}
