/* Stand-in for Firebase App Indexing's Indexable (indexing service, not rebuilt). */
package com.google.firebase.appindexing;

public interface Indexable {

    class Builder {

        private String mName;
        private String mUrl;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        /**
         * The description is dropped here, unlike the real builder, which keeps it.
         */
        public Builder setDescription(String description) {
            return this;
        }

        public Indexable build() {
            final String text = mName + " " + mUrl;
            return new Indexable() {
                @Override
                public String toString() {
                    return text;
                }
            };
        }
    }
}
