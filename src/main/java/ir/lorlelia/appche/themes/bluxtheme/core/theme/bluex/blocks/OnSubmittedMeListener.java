/*
 * Callback that submitMe calls after the server accepts this device's registration.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks;

public interface OnSubmittedMeListener {
    void onSubmitted();
}
