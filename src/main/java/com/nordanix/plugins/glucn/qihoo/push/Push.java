/*
 * Holds one static context, set by init, and passes it to every QPushAgent call for app id,
 * registration id, alias and tags. Every method after init therefore depends on what the latest
 * init stored.
 */
package com.nordanix.plugins.glucn.qihoo.push;

import android.content.Context;

import com.qihoo.psdk.QPushAgent;

import java.util.Set;

public class Push {

    /**
     * Shared by all callers; each init call replaces it.
     */
    private static  Context context;

	public static void init(Context tcontext)
	{
        context = tcontext;
        QPushAgent.init(context);



	}

    public static String getAppId()
    {
        return QPushAgent.getAppId(context);
    }

    public static String getRegisterId()
    {
        return QPushAgent.getRegisterId(context);
    }

    public static void setAlias(String alias)
    {
        QPushAgent.setAlias(context,alias);
    }

    public static void setTags(Set<String> tags)
    {
        QPushAgent.setTags(context,tags);
    }

    public static void setTagsAndAlias(Set<String> tags,String alias)
    {
        // QPushAgent takes the alias before the tags, so the parameters are reordered here.
        QPushAgent.setTagsAndAlias(context,alias,tags);
    }

}
