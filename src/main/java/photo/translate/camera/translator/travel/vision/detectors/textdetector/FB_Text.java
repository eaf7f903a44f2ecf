/*
 * Holds the text regions found in one image as a list of Elements, each a piece of text with its
 * confidence, languages, bounding box and line mode, plus geometry helpers shared by the
 * recognition processors and the overlay graphic. Elements come from a recognizer or from saved
 * history rows. removeIntersections then sorts them top to bottom and trims vertical overlap
 * between neighbours. isRectFlipped decides whether a box holds rotated text and is used both when
 * trimming overlaps and when drawing, while the similarity checks compare text and box edges to
 * spot an element already present.
 */
package photo.translate.camera.translator.travel.vision.detectors.textdetector;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.firebase.ml.vision.text.RecognizedLanguage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import photo.translate.camera.translator.travel.historydb.HistoryDetails;

public class FB_Text {

    /**
     * Mutable holder; its bounding box Rect is changed in place by removeIntersections, so
     * anything sharing that Rect sees the trimmed edges.
     */
    public static class Element {

        protected String text;
        protected float confidence;
        protected List<RecognizedLanguage> recognizedLanguages;
        // "und" until a recognized language is set
        protected String recognizedLanguageCode = "und";
        protected Rect boundingBox;

        protected String clearText;
        protected String txtLineMode = "BY_PARAGRAPH";

        /**
         * Stores the given list and Rect by reference; recognizedLanguages may be null, as it is
         * for elements built from history.
         */
        public Element(String text, float confidence, List<RecognizedLanguage> recognizedLanguages, Rect boundingBox, String txtLineMode) {

            this.text = text;
            this.confidence = confidence;
            this.recognizedLanguages = recognizedLanguages;
            this.boundingBox = boundingBox;
            this.txtLineMode = txtLineMode;
        }

        public String getText() {
            return text;
        }

        public float getConfidence() {
            return confidence;
        }

        public List<RecognizedLanguage> getRecognizedLanguages() {
            return recognizedLanguages;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }

        public String getTxtLineMode() {
            return txtLineMode;
        }

        public String getRecognizedLanguageCode() {
            return recognizedLanguageCode;
        }

        public void setRecognizedLanguageCode(String recognizedLanguageCode) {
            this.recognizedLanguageCode = recognizedLanguageCode;
        }

        public void setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
        }
    }

    /**
     * Live list: getElements hands out this same list, so callers' changes and the reordering done
     * by removeIntersections are seen by everyone holding it.
     */
    protected List<Element> elements = new ArrayList<>();

    public List<Element> getElements() {
        return elements;
    }

    public void addElement(Element element) {
        elements.add(element);
    }

    /**
     * Removes by position; an index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public void deleteElement(int index) {
        elements.remove(index);
    }

    /**
     * Element does not override equals, so only the very same Element objects are removed, not
     * equal-looking copies.
     */
    public void deleteAll(Collection<Element> elementsToDelete) {
        elements.removeAll(elementsToDelete);
    }

    /**
     * Appends elements rebuilt from saved history rows to any already present. Float coordinates
     * are truncated to ints, so a top of 120.9 becomes 120, and the language code stays und
     * because no languages are stored.
     */
    public void convertHistoryListToElements(List<HistoryDetails> historyDetails) {
        for (HistoryDetails historyInfo: historyDetails) {
            Rect rect = new Rect();
            rect.bottom = (int) historyInfo.getRectBottom();
            rect.top = (int) historyInfo.getRectTop();
            rect.left= (int) historyInfo.getRectLeft();
            rect.right = (int)historyInfo.getRectRight();

            Element element = new Element(historyInfo.getSourceText(), historyInfo.getConfidience(), null, rect, historyInfo.getTxtLineMode());
            elements.add(element);
        }
    }

    public void removeIntersections() {

        // Sorting ascending by top edge makes each element get compared with the one starting just
        // below it.
        Collections.sort(elements, new Comparator<Element>() {
            public int compare(Element o1, Element o2) {
                return Float.compare(o1.getBoundingBox().top, o2.getBoundingBox().top);
            }
        });

        // split the vertical overlap of neighbouring rows unless one of them is rotated
        int i;
        // Only neighbours in sorted order are compared, one pair after another, so the top trimmed
        // in step i is the one used in step i+1. An empty or one-element list skips the loop.
        for (i = 0; i < elements.size() - 1; i++) {

            Element element1 = elements.get(i);
            Element element2 = elements.get(i + 1);

            Rect boundingBox1 = element1.getBoundingBox();
            Rect boundingBox2 = element2.getBoundingBox();

            // Line counts feed isRectFlipped, which lets tall boxes with several lines still count
            // as upright.
            int txt1LinesCount = element1.getText().split("\r\n|\r|\n").length;
            int txt2LinesCount = element2.getText().split("\r\n|\r|\n").length;

            int top1 = element1.getBoundingBox().top;
            float bottom1 = element1.getBoundingBox().bottom;

            float top2 = element2.getBoundingBox().top;
            int bottom2 = element2.getBoundingBox().bottom;

            // Positive when the first box's bottom reaches below the second box's top; this
            // overlap must exceed 8 px to be split.
            float height = bottom1 - top2;

            if (Rect.intersects(boundingBox1, boundingBox2)
                    && !isOneOfRectFlipped(boundingBox1, boundingBox2, txt1LinesCount, txt2LinesCount)
                    && height > 8) {

                // Both edges move to the middle of the overlap: box 1 with top 100 and bottom 160
                // and box 2 with top 140 give height 20, so box 1's bottom and box 2's top both
                // become 150.
                float h1 = element1.getBoundingBox().bottom - height / 2;
                float h2 = element2.getBoundingBox().top + height / 2;

                element1.getBoundingBox().bottom = (int) h1;
                element2.getBoundingBox().top = (int) h2;
            }

            elements.set(i, element1);
            elements.set(i + 1, element2);
        }
    }

    /**
     * Applies the same overlap split to history rows, sorting the given list in place and
     * returning that same list. The intersection test uses int-truncated Rects, but the new edges
     * are stored as unrounded floats: a bottom of 160.0 and a top of 141.0 give height 19, and
     * both edges become 150.5.
     */
    public static List<HistoryDetails> removeIntersections(List<HistoryDetails> elements) {

        Collections.sort(elements, new Comparator<HistoryDetails>() {
            public int compare(HistoryDetails o1, HistoryDetails o2) {
                return Float.compare(o1.getRectTop(), o2.getRectTop());
            }
        });

        // split the vertical overlap of neighbouring rows unless one of them is rotated
        int i;
        for (i = 0; i < elements.size() - 1; i++) {

            HistoryDetails element1 = elements.get(i);
            HistoryDetails element2 = elements.get(i + 1);

            Rect boundingBox1 = new Rect((int) element1.getRectLeft(), (int) element1.getRectTop(), (int)element1.getRectRight(), (int) element1.getRectBottom());
            Rect boundingBox2 =  new Rect((int) element2.getRectLeft(), (int) element2.getRectTop(), (int)element2.getRectRight(), (int) element2.getRectBottom());

            int txt1LinesCount = element1.getSourceText().split("\r\n|\r|\n").length;
            int txt2LinesCount = element2.getSourceText().split("\r\n|\r|\n").length;

            float top1 = element1.getRectTop();
            float bottom1 = element1.getRectBottom();

            float top2 = element2.getRectTop();
            float bottom2 = element2.getRectBottom();

            float height = bottom1 - top2;

            if (Rect.intersects(boundingBox1, boundingBox2)
                    && !isOneOfRectFlipped(boundingBox1, boundingBox2, txt1LinesCount, txt2LinesCount)
                    && height > 8) {

                float h1 = bottom1 - height / 2;
                float h2 = top2 + height / 2;

                element1.setRectBottom(h1);
                element2.setRectTop(h2);
            }

            elements.set(i, element1);
            elements.set(i + 1, element2);
        }

        return elements;
    }

    public static boolean isOneOfRectFlipped(Rect rect1, Rect rect2, int txt1LinesCount, int txt2LinesCount) {

        return isRectFlipped(rect1, txt1LinesCount) || isRectFlipped(rect2, txt2LinesCount);
    }

    /**
     * A box counts as rotated text when it is taller than wide, unless it holds more than two
     * lines and is fairly square, with the short side over half the long side. Example: 100 wide
     * by 300 high with one line is flipped, while 200 by 300 with three lines has roundness 0.67
     * and is not. A box whose height does not exceed its width is never flipped.
     */
    public static boolean isRectFlipped(Rect rect, int txtLinesCount) {
        int w = rect.right - rect.left;
        int h = rect.bottom - rect.top;
        float roundness = (float) Math.min(w, h) / Math.max(w, h);

        // more 2 lines and prefer for more squared
        return (h > w && !(txtLinesCount > 2 && roundness > 0.5));
    }

    /**
     * Coordinates are truncated to ints before the check, so fractional overlay positions are
     * tested on their whole-pixel box.
     */
    public static boolean isRectFlipped(RectF rectF, int txtLinesCount) {
        Rect rect = new Rect((int) rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
        return isRectFlipped(rect, txtLinesCount);
    }

    /**
     * Returns true as soon as any single edge is within 10 px: boxes with tops at 0 and 5 count as
     * similar even if every other edge differs widely.
     */
    public static boolean isRectSimilar(Rect rect1, Rect rect2) {

        int precision = 10;
        return Math.abs(rect1.bottom - rect2.bottom) <= precision
                || Math.abs(rect1.top - rect2.top) <= precision
                || Math.abs(rect1.left - rect2.left) <= precision
                || Math.abs(rect1.right - rect2.right) <= precision;
    }

    /**
     * Texts must match exactly before boxes are compared; TextUtils.equals also treats two null
     * texts as a match.
     */
    protected boolean isElementsSimilar(Element element1, Element element2) {
        if (TextUtils.equals(element1.getText(), element2.getText())) {
            return isRectSimilar(element1.getBoundingBox(), element2.getBoundingBox());
        }

        return false;
    }

    /**
     * Scans the current elements in order and returns true on the first similar one.
     */
    protected boolean isContainsElement(Element inputElement) {
        for (Element element: this.getElements()) {
            if (isElementsSimilar(element, inputElement)) {
                return true;
            }
        }

        return false;
    }
}
