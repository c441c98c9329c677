// Stand-in for xUtils 2 ViewUtils: fills an activity's @ViewInject fields by reflection.
package com.lidroid.xutils;

import java.lang.reflect.Field;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {

	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					try {
						field.setAccessible(true);
						field.set(activity, activity.findViewById(inject.value()));
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}
}
