/*
 * Gives every Topic getter a default that returns null, so a subclass overrides only the
 * properties it actually has. Array getters also return null rather than empty arrays, so callers
 * must check for null before iterating.
 */
package com.ellenor.allklips.common.model.topic;

/**
 * Declared abstract although it has no abstract method, so it can only be used through a subclass.
 */
public abstract class AbstractTopic implements Topic {

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getThumbnail() {
        return null;
    }

    @Override
    public String getSlug() {
        return null;
    }

    @Override
    public String[] getCategories() {
        return null;
    }

    @Override
    public String getPortraitImage() {
        return null;
    }

    @Override
    public String getCoverImage() {
        return null;
    }

    @Override
    public Alias[] getAliases() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public WebLink[] getWebLinks() {
        return null;
    }

    @Override
    public String[] getTypeDisplays() {
        return null;
    }

    @Override
    public Relation[] getRelations() {
        return null;
    }

    @Override
    public Account[] getAccounts() {
        return null;
    }

}
