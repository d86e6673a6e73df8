// Stand-in for Firebase App Indexing's Action, which no registry here serves: a user action of a
// type on an object (name and url), and whether it may be uploaded.
package com.google.firebase.appindexing;

import java.util.Arrays;
import java.util.List;

public final class Action {
    final List<String> typeNameUrl;
    private final boolean upload;

    private Action(List<String> typeNameUrl, boolean upload) {
        this.typeNameUrl = typeNameUrl;
        this.upload = upload;
    }

    @Override
    public String toString() {
        return String.join(" ", typeNameUrl) + " upload=" + upload;
    }

    public static class Builder {
        private final String type;
        private String name;
        private String url;
        private boolean upload = true;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(String name, String url) {
            this.name = name;
            this.url = url;
            return this;
        }

        public Builder setMetadata(Metadata.Builder metadata) {
            upload = metadata.upload;
            return this;
        }

        public Action build() {
            return new Action(Arrays.asList(type, name, url), upload);
        }
    }

    public static class Metadata {
        public static class Builder {
            private boolean upload = true;

            public Builder setUpload(boolean upload) {
                this.upload = upload;
                return this;
            }
        }
    }
}
