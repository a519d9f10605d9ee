package listener;

/**
 * Receives the translation service's answer for a text whose parts are joined by regex.
 */
public interface TranslationListener {
    void parseSrcNames(String srcName, String translatedJson, String regex);
}
