/*
 * Holds the ExtensionImageButton found under R.id.ibExtension in each extension row, so
 * ExtensionAdapter binds it without repeated lookups.
 */
package app.suggest;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import fenromex.msearch.R;
import fenromex.msearch.ui.view.ExtensionImageButton;

public final class ExtensionHolder extends RecyclerView.ViewHolder {

    public final ExtensionImageButton button;

    public ExtensionHolder(View view) {
        super(view);
        this.button = (ExtensionImageButton) view.findViewById(R.id.ibExtension);
    }
}
