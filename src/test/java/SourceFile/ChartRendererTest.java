/*
 * Renders sample questions into white in-memory images and checks the drawing by counting pixels
 * of theme colours. The helpers find bars as runs of columns, grid lines as long black runs within
 * rows and points as connected areas of one colour. The tests compare these shapes with numbers
 * taken from the same AnswerFilter, so the checks follow the data rather than fixed pixel
 * positions.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The chart renderers drawing questions of the sample data into images.
 */
class ChartRendererTest {

    private static ItemCatalog catalog;
    private static AnswerFilter filter;
    private static final FontSet FONT = FontSet.of(11f, Font.PLAIN);

    @BeforeAll
    static void load() throws Exception {
        catalog = Sample.load();
        filter = catalog.getAnswerFilter();
    }

    private static BufferedImage blank(int w, int h) {
        // TYPE_INT_RGB has no alpha, so getRGB values compare directly with Color.getRGB of opaque
        // colours.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    private static int render(BaseTableRenderer renderer, BufferedImage image, ChartData a, ChartData b) {
        Graphics2D g = image.createGraphics();
        // Returns render's result unchanged; the tests expect the image height for a full chart
        // and a negative number for the cross table's message case.
        int result = renderer.render(g, new Dimension(image.getWidth(), image.getHeight()), a, b, null, null, null, null);
        g.dispose();
        return result;
    }

    private static int countPixels(BufferedImage image, Color color) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                n += image.getRGB(x, y) == color.getRGB() ? 1 : 0;
            }
        }
        return n;
    }

    /** Bars as runs of columns holding the colour, each with its height in pixels. */
    private static List<Integer> barHeights(BufferedImage image, Color color) {
        // A column belongs to a bar when it holds any pixel of the colour; the bar's height is its
        // tallest column, and a column without the colour closes it. Column counts 0,5,6,0,3 give
        // [6,3], the last run being added after the loop.
        List<Integer> heights = new ArrayList<>();
        int current = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            int h = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                h += image.getRGB(x, y) == color.getRGB() ? 1 : 0;
            }
            if (h > 0) {
                current = Math.max(current, h);
            } else if (current > 0) {
                heights.add(current);
                current = 0;
            }
        }
        if (current > 0) {
            heights.add(current);
        }
        return heights;
    }

    @Test
    void barChartDrawsOneBarPerAnswerWithForkOfMedianAndQuartiles() {
        Question q = Sample.question(catalog, 4);
        StatsRenderData stats = StatsRenderData.create(filter, q, q.getAnswers());
        List<Integer> counts = stats.getCounts();
        // A zero count would draw no bar and break the one-bar-per-answer count below.
        assertTrue(counts.stream().allMatch(c -> c > 0), "every answer of question 4 occurs in the sample");

        BufferedImage image = blank(400, 250);
        BarChartRenderer renderer = new BarChartRenderer(Theme.getPalette(), FONT);
        // The bar chart reports the full image height as used.
        assertEquals(250, render(renderer, image, stats, null));

        List<Integer> heights = barHeights(image, Theme.getColor("histogram.bar"));
        assertEquals(q.getAnswers().size(), heights.size());
        // Heights follow counts pairwise: fewer records means a strictly lower bar, and equal
        // counts may differ by at most one pixel.
        for (int i = 0; i < counts.size(); i++) {
            for (int j = 0; j < counts.size(); j++) {
                if (counts.get(i) < counts.get(j)) {
                    assertTrue(heights.get(i) < heights.get(j), "bar " + i + " lower than bar " + j);
                } else if (counts.get(i).equals(counts.get(j))) {
                    assertTrue(Math.abs(heights.get(i) - heights.get(j)) <= 1);
                }
            }
        }
        assertTrue(countPixels(image, Theme.getColor("histogram.first.fork")) > 0, "median and quartiles drawn");

        // a question without statistics (single choice) gets no fork
        Question plain = Sample.question(catalog, 3);
        BufferedImage other = blank(400, 250);
        render(new BarChartRenderer(Theme.getPalette(), FONT), other, StatsRenderData.create(filter, plain, plain.getAnswers()), null);
        assertEquals(plain.getAnswers().size(), barHeights(other, Theme.getColor("histogram.bar")).size());
        assertEquals(0, countPixels(other, Theme.getColor("histogram.first.fork")));
    }

    @Test
    void aSubsetOfOneListLeavesNoSubsetView() {
        Question q = Sample.question(catalog, 4);
        StatsRenderData stats = StatsRenderData.create(filter, q, q.getAnswers());
        // After the second applySubset the view set up by ONE_GROUP is gone, since CORRELATION
        // leaves none.
        stats.applySubset(new SubsetFilter(ColumnSpec.ONE_GROUP, 1, catalog));
        assertNotNull(stats.getSubsetView());
        stats.applySubset(new SubsetFilter(ColumnSpec.CORRELATION, 1, catalog));
        assertNull(stats.getSubsetView());
    }

    /** Groups of neighbouring rows holding a black horizontal run of at least 50 pixels. */
    private static int gridLines(BufferedImage image) {
        // A row is a line row when it holds 50 or more consecutive black pixels; adjacent line
        // rows count once, so a two-pixel-thick rule is one line. Line rows 10, 11 and 40 give 2.
        int lines = 0;
        boolean previous = false;
        for (int y = 0; y < image.getHeight(); y++) {
            int run = 0;
            int longest = 0;
            for (int x = 0; x < image.getWidth(); x++) {
                run = image.getRGB(x, y) == Color.BLACK.getRGB() ? run + 1 : 0;
                longest = Math.max(longest, run);
            }
            boolean line = longest >= 50;
            if (line && !previous) {
                lines++;
            }
            previous = line;
        }
        return lines;
    }

    @Test
    void crossTableDrawsTableOrMessageLine() {
        Question rows = Sample.question(catalog, 4);
        Question columns = Sample.question(catalog, 7);
        ResponseRenderData rowData = new ResponseRenderData(filter, rows);
        ResponseRenderData columnData = new ResponseRenderData(filter, columns);
        rowData.consolidate(columnData);

        BufferedImage image = blank(500, 300);
        CrossTabRenderer renderer = new CrossTabRenderer(Theme.getCrossTabScheme(), FONT);
        assertEquals(300, render(renderer, image, rowData, columnData));
        // a line under the header, one between each two answer rows, one above the totals
        assertEquals(rows.getAnswers().size() + 1, gridLines(image));

        Question many = Sample.question(catalog, 9);
        // More than seven row answers is the case expected to produce only a message instead of a
        // table.
        assertTrue(many.getAnswers().size() > 7);
        ResponseRenderData manyData = new ResponseRenderData(filter, many);
        ResponseRenderData columnData2 = new ResponseRenderData(filter, columns);
        manyData.consolidate(columnData2);
        BufferedImage message = blank(500, 300);
        // A negative result marks the message case; its magnitude is the height of the drawn
        // message, so every non-white pixel must lie above row -used.
        int used = render(renderer, message, manyData, columnData2);
        assertTrue(used < 0, "only the message line");
        assertEquals(0, gridLines(message));
        int ink = 0;
        for (int y = 0; y < message.getHeight(); y++) {
            for (int x = 0; x < message.getWidth(); x++) {
                if (message.getRGB(x, y) != Color.WHITE.getRGB()) {
                    assertTrue(y < -used, "nothing below the message line");
                    ink++;
                }
            }
        }
        assertTrue(ink > 0, "the message is written");
    }

    @Test
    void scatterPlotDrawsOnePointPerAnswerPair() throws Exception {
        Question y = Sample.question(catalog, 4);
        Question x = Sample.question(catalog, 7);
        // Distinct (x, y) answer-index pairs among records that answered both questions; records
        // sharing a pair are expected to share one point.
        Set<Point> pairs = new HashSet<>();
        List<Integer> ys = filter.getAnswerIndices(y);
        List<Integer> xs = filter.getAnswerIndices(x);
        for (int i = 0; i < ys.size(); i++) {
            if (AnswerFilter.isValidIndex(ys.get(i)) && AnswerFilter.isValidIndex(xs.get(i))) {
                pairs.add(new Point(xs.get(i), ys.get(i)));
            }
        }
        // Ensures the comparison below has several points to count.
        assertTrue(pairs.size() > 3);

        ResponseRenderData ref = new ResponseRenderData(filter, y);
        ResponseRenderData selected = new ResponseRenderData(filter, x);
        ref.consolidate(selected);
        BufferedImage image = blank(300, 300);
        assertEquals(300, render(new DefaultTableRenderer(Theme.getCorrelationScheme(), FONT), image, ref, selected));
        // One blob per pair holds only if no two drawn points touch or overlap.
        assertEquals(pairs.size(), countBlobs(image, Theme.getColor("scatter.point")));
    }

    @Test
    void gaugeDrawsItsSectorOverItsOwnBackground() {
        GaugePanel gauge = new GaugePanel();
        // The assertion expects this value to be drawn in the STRONG colour.
        gauge.setValue(new CorrelationValue(0.8, 0.0001));
        // The panel is painted off-screen, so it is sized by hand before the image is made from
        // its width and height.
        gauge.setSize(CorrelationValue.getGaugeSize());
        BufferedImage image = blank(gauge.getWidth(), gauge.getHeight());
        Graphics2D g = image.createGraphics();
        gauge.paint(g);
        g.dispose();
        assertTrue(countPixels(image, CorrelationType.STRONG.getColor()) > 0);
    }

    /** Connected areas (4-neighbourhood) of pixels in exactly the colour. */
    private static int countBlobs(BufferedImage image, Color color) {
        int w = image.getWidth();
        int h = image.getHeight();
        // seen and the queue use the flat index y*w + x; start % w and start / w map it back.
        boolean[] seen = new boolean[w * h];
        int blobs = 0;
        for (int start = 0; start < w * h; start++) {
            // Each still unseen pixel of the colour opens a new blob; the breadth-first fill then
            // marks every pixel reachable through left, right, up and down neighbours so none
            // starts another. Diagonal contact does not join blobs.
            if (seen[start] || image.getRGB(start % w, start / w) != color.getRGB()) {
                continue;
            }
            blobs++;
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(start);
            seen[start] = true;
            while (!queue.isEmpty()) {
                int p = queue.poll();
                int px = p % w;
                int py = p / w;
                int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
                for (int[] s : steps) {
                    int nx = px + s[0];
                    int ny = py + s[1];
                    if (nx >= 0 && ny >= 0 && nx < w && ny < h && !seen[ny * w + nx] && image.getRGB(nx, ny) == color.getRGB()) {
                        seen[ny * w + nx] = true;
                        queue.add(ny * w + nx);
                    }
                }
            }
        }
        return blobs;
    }
}
