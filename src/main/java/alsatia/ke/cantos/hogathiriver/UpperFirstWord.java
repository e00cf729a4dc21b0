package alsatia.ke.cantos.hogathiriver;

/**
 * Capitalises the first letter of every word.
 */
public class UpperFirstWord {

    /**
     * Upper-cases each character that starts the text or follows whitespace and leaves the rest as
     * it is, so "mary anne" becomes "Mary Anne" and "2019-01-05 10:00:00" is unchanged.
     */
    public String CapsFirst(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return sb.toString();
    }
}
