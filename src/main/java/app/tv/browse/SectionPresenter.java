/*
 * Draws the navigation header for each browse row from the navigation_section_tv layout, filling
 * its icon from the section type's drawable and its text from the header's name.
 */
package app.tv.browse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.globecastwebtv.arabsattve.R;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

import java.util.List;

public class SectionPresenter extends RowHeaderPresenter {

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item, List<Object> payloads) {
        super.onBindViewHolder(vh, item, payloads);
        if (item instanceof ListRow) {
            // The header of a ListRow is cast to SectionRow, so every ListRow shown with this
            // presenter must carry a SectionRow header or the cast throws ClassCastException.
            SectionRow secRow = (SectionRow) ((ListRow) item).getHeaderItem();
            View view = vh.view;
            ((ImageView) view.findViewById(R.id.section_icon)).setImageResource(secRow.section.type.getDrawableResId());
            ((TextView) view.findViewById(R.id.section_title)).setText(secRow.getName());
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with a null parent means the parent's layout params are not applied to the
        // root view.
        return new ViewHolder(inflater.inflate
                (R.layout.navigation_section_tv, null));
    }

}
