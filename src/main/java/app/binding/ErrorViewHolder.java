package app.binding;

import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;

/**
 * Views of the error panel (errorLayout) of activity_extensions: the scrolling panel itself, the
 * retry button, the problem picture and the error text.
 */
public final class ErrorViewHolder {
    public final ScrollView root;
    public final MaterialButton retryButton;
    public final AppCompatImageView problemImage;
    public final ScrollView errorScroll;
    public final TextView errorText;

    public ErrorViewHolder(ScrollView root, MaterialButton retryButton, AppCompatImageView problemImage,
                           ScrollView errorScroll, TextView errorText) {
        this.root = root;
        this.retryButton = retryButton;
        this.problemImage = problemImage;
        this.errorScroll = errorScroll;
        this.errorText = errorText;
    }
}
