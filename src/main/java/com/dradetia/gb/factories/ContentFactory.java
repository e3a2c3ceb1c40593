package com.dradetia.gb.factories;

import android.app.Activity;

import com.dradetia.gb.factories.contentfactory.Content;

import java.util.HashMap;

/**
 * Creates a Content of the given class and runs its query through the app's provider.
 */
public class ContentFactory {

    /**
     * @param arguments query arguments to start from, or null
     * @param bundle adds its items to the arguments, or null
     */
    public static Content getContent(Activity activity, Class<? extends Content> contentClass,
                                     HashMap<String, Object> arguments, Content.ContentBundle bundle) {
        Content content;
        try {
            content = contentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + contentClass.getName(), e);
        }
        content.load(activity, arguments == null ? new HashMap<String, Object>() : arguments, bundle);
        return content;
    }
}
