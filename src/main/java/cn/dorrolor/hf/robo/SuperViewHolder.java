package cn.dorrolor.hf.robo;

import android.view.View;

import java.lang.reflect.Field;

import roboguice.inject.InjectView;

/**
 * View holder of list adapters. RoboGuice injects only activities, fragments and views, so the
 * holder fills its own @InjectView fields from the item view.
 */
public class SuperViewHolder {

	public SuperViewHolder(View view) {
		injectViews(this, view);
	}

	static void injectViews(Object holder, View view) {
		// Walks up to Object, so fields declared in superclasses are filled too. An id missing
		// from the view leaves the field null rather than failing.
		for (Class<?> c = holder.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView injectView = field.getAnnotation(InjectView.class);
				if (injectView != null) {
					// Needed because the annotated fields are usually private.
					field.setAccessible(true);
					try {
						field.set(holder, view.findViewById(injectView.value()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
