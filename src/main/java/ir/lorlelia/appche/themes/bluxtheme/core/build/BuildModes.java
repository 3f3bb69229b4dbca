package ir.lorlelia.appche.themes.bluxtheme.core.build;

/** The builds the builder asks for, with their names. */
public class BuildModes {
    public static String freeBuildMode = "free";
    public static String paidBuildMode = "paid";
    public static String financeBuildMode = "finance";

    public static String getName(String mode) {
        if (paidBuildMode.equals(mode)) return "پولی";
        if (financeBuildMode.equals(mode)) return "شراکتی";
        return "رایگان";
    }
}
