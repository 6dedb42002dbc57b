/*
 * Data holder tied to an EntryRegistry owner; its four strings start empty and its item list
 * starts as an empty ArrayList, so none is null after construction.
 */
package com.mivorio.dev315366.app303088;

import java.util.ArrayList;
import java.util.List;

final class AdConfig
{
    private AdConfig(EntryRegistry entryregistry)
    {
        owner = entryregistry;
        title = "";
        url = "";
        imageUrl = "";
        linkUrl = "";
        items = new ArrayList();
    }

    /**
     * The byte argument is ignored; it only forwards to the private constructor.
     */
    AdConfig(EntryRegistry entryregistry, byte unused)
    {
        this(entryregistry);
    }

    final EntryRegistry owner;
    List items;
    String title;
    String url;
    String imageUrl;
    String linkUrl;
}
