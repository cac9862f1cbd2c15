package com.obleno.obfuscated.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout {
    public BaseFrameLayout(Context context) {
        super(context);
    }

    public BaseFrameLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public abstract void clearCompanion();

    public abstract void reload();

    public void loadEmpty() {
        clearCompanion();
    }

    public void loadContent() {
        reload();
    }
}
