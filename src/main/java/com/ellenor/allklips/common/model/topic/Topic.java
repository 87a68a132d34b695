/*
 * Read-only view of a topic's properties. AbstractTopic answers null for every one of them, while
 * MapTopic looks each one up in a map built from JSON.
 */
package com.ellenor.allklips.common.model.topic;

public interface Topic {

    public String getId();

    public String getName();

    public String getThumbnail();

    public String getSlug();

    public String[] getCategories();

    public String getPortraitImage();

    public String getCoverImage();

    public Alias[] getAliases();

    public String getDescription();

    public WebLink[] getWebLinks();

    public String[] getTypeDisplays();

    public Relation[] getRelations();

    public Account[] getAccounts();

}
