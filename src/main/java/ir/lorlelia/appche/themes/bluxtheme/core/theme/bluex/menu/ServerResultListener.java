/*
 * Receives the outcome of a ServerConnectAsync request: the reply body on success, the exception
 * otherwise.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu;

public interface ServerResultListener {
    void onResult(String result);

    void onException(Exception exception);
}
