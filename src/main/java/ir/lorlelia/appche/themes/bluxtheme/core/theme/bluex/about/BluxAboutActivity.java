package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.about;

import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.AnalysisBaseActivity;

// SKELETON: to be written
public class BluxAboutActivity extends AnalysisBaseActivity {
}
