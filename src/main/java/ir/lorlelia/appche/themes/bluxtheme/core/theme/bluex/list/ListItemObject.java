/*
 * An empty class: it has no fields, methods or behaviour of its own.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list;

public class ListItemObject {
}
