package media.tv.client.ui.screens.player.live;

import android.content.Context;
import android.text.TextUtils;

import com.belsavia.tveverywhere.core.data.AppConfig;
import com.belsavia.tveverywhere.core.data.LiveChannel;
import com.globecastwebtv.arabsattve.R;

public class TrackErrorBinder extends f.o.w.a {
    public String errorMessage;

    @Override
    public void k(f.o.w.a.a_2 viewHolder, Object item) {
        Context context = viewHolder.a.getContext();
        LiveChannel channel = (LiveChannel) item;
        viewHolder.f().setText(AppConfig.localize(context, channel.title));
        if (!TextUtils.isEmpty(errorMessage)) {
            viewHolder.e().setText(errorMessage);
            viewHolder.e().setBackgroundColor(context.getResources().getColor(R.color.playerError));
            viewHolder.e().setPadding(Math.round(8), Math.round(8), Math.round(8), Math.round(8));
        }
    }

    public void setErrorMessage(String text) {
        this.errorMessage = text;
    }
}
