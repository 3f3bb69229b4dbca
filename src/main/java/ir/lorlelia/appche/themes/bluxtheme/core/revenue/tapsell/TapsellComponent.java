/*
 * Declares an empty public class with no fields or methods.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.revenue.tapsell;

public class TapsellComponent {

}
