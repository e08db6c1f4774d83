// Stand-in for the Album photo picker library (com.yanzhenjie.album): the picker screen's look,
// here only its title.
package com.yanzhenjie.album.api.widget;

import android.content.Context;

public class Widget {
    public final String title;

    private Widget(String title) {
        this.title = title;
    }

    public static Builder newDarkBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private String title;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Widget build() {
            return new Widget(title);
        }
    }
}
