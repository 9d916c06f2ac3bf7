package app.tv.browse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.globecastwebtv.arabsattve.R;

import f.o.w.m1;
import f.o.w.t0;
import f.o.w.u1;

import java.util.List;

public class SectionPresenter extends u1 {

    @Override
    public void d(m1.a vh, Object item, List<Object> payloads) {
        super.d(vh, item, payloads);
        if (item instanceof t0) {
            // Rows reaching this presenter are expected to wrap a SectionRow; any other header
            // type throws ClassCastException.
            SectionRow secRow = (SectionRow) ((t0) item).a();
            View view = vh.a; // ViewHolder.view
            ((ImageView) view.findViewById(R.id.section_icon)).setImageResource(secRow.section.type.getDrawableResId());
            ((TextView) view.findViewById(R.id.section_title)).setText(secRow.c());
        }

    }

    @Override
    public a e(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the layout's root layout params are not applied.
        return new a(inflater.inflate
                (R.layout.navigation_section_tv, null));
    }

}
