package app.theme;

import com.dorlarel.phone.R;

/** Styleables of the theme checks: textAppearance (0), enforceMaterialTheme (1), enforceTextAppearance (2). */
public final class ThemeStyleables {
    public static final int[] themeEnforcement = R.styleable.ThemeEnforcement;

    private ThemeStyleables() {
    }
}
