// Stand-in for the emoticon keyboard library's ImageBase (sj.keyboard.utils.imageloader): the URI
// schemes of emoticon images.
package sj.keyboard.utils.imageloader;

public interface ImageBase {

    enum Scheme {
        ASSETS("assets");

        private final String prefix;

        Scheme(String scheme) {
            this.prefix = scheme + "://";
        }

        public String toUri(String path) {
            return prefix + path;
        }

        /** The path inside the URI, or null when the URI is of another scheme. */
        public String crop(String uri) {
            return uri != null && uri.startsWith(prefix) ? uri.substring(prefix.length()) : null;
        }
    }
}
