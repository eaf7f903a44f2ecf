/*
 * Holds one piece of source text with its translation, a group hash and a flag saying whether it
 * has been translated. The constructor sets the hash and both texts and leaves the flag false.
 * targetText is public, so it can change directly as well as through its setter.
 */
package photo.translate.camera.translator.travel.translator;

public class TranslatedObject {
    private int hashID = 0;
    /**
     * Never set by the constructor; only setAlreadyTranslated changes it.
     */
    private boolean isAlreadyTranslated = false;
    private String sourceText = "";

    /**
     * Public and also reachable through getTargetText and setTargetText, so both paths share one
     * value.
     */
    public String targetText;

    public TranslatedObject(int groupHash, String text, String targetText) {
        this.hashID = groupHash;
        this.sourceText = text;
        this.targetText = targetText;
    }

    public int getHashID() {
        return hashID;
    }

    public void setHashID(int hashID) {
        this.hashID = hashID;
    }

    public boolean isAlreadyTranslated() {
        return isAlreadyTranslated;
    }

    public void setAlreadyTranslated(boolean alreadyTranslated) {
        isAlreadyTranslated = alreadyTranslated;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public String getTargetText() {
        return targetText;
    }

    public void setTargetText(String targetText) {
        this.targetText = targetText;
    }

}
