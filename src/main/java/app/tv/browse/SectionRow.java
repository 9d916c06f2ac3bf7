/*
 * Builds a Leanback header item for a Section. The builder collects a Context and a Section, and
 * the SectionRow constructor uses them to localize the section title through AppConfig as the
 * header name. It keeps the Section itself for later use, such as the icon lookup in
 * SectionPresenter.
 */
package app.tv.browse;

import android.content.Context;

import com.belsavia.tveverywhere.core.data.AppConfig;
import com.belsavia.tveverywhere.core.data.Section;

import androidx.leanback.widget.HeaderItem;

public class SectionRow extends HeaderItem {

	public static class SectionRowBuilder {

		public static Context getContext(SectionRowBuilder arg) { return arg.context; }

		public static Section getSection(SectionRowBuilder arg) { return arg.section; }
		public Section section;
		public Context context;

		public static SectionRowBuilder newBuilder(Context context) {
			return new SectionRowBuilder(context);
		}
		public SectionRowBuilder(Context context) {
			this.context = context;
		}

		public SectionRowBuilder setSection(Section section) {
			this.section = section;
			return this;
		}

		public SectionRow build() { return new SectionRow(this); }

	}

	public final Section section;

	/**
	 * setSection must be called before build(), since a null section throws NullPointerException
	 * when its title is read.
	 */
	public SectionRow(SectionRowBuilder arg) {
		super( AppConfig.localize(
				SectionRowBuilder.getContext(arg),
				SectionRowBuilder.getSection(arg).title
			)
		);
		section = SectionRowBuilder.getSection(arg);
	}

}
