package ir.lorlelia.appche.themes.bluxtheme.core.data;

/**
 * One link of the chain that hides the project's own strings (server addresses, request keys).
 * The decoding is left out on purpose: this link hands its argument on unchanged, so the hidden
 * strings stay as they are and the requests built from them fail.
 */
public class Aab {
    public String aa(String value) {
        return value;
    }
}
