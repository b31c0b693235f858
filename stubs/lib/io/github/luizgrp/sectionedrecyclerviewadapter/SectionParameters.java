/*
 * Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters (the
 * SectionedRecyclerViewAdapter library, served by no registry here). Written for this app's
 * callers only: the layout of a section's header (optional) and of its items.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionParameters {
    /** Layout inflated for each content item of the section. */
    public final int itemResourceId;
    /** Layout inflated for the section's header, or null when the section has no header. */
    public final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int itemResourceId;
        private Integer headerResourceId;

        private Builder() {
        }

        public Builder itemResourceId(int resourceId) {
            itemResourceId = resourceId;
            return this;
        }

        public Builder headerResourceId(int resourceId) {
            headerResourceId = resourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
