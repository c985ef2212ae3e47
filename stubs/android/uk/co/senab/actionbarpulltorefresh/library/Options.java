// Stands in for Options of ActionBar-PullToRefresh (uk.co.senab); the registry serves only 0.5,
// whose API differs. Holds how far the content must be pulled down to start a refresh.
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {

    /** Share of the layout's height that a pull must cover. */
    float scrollDistance = 0.5f;

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {

        private final Options mOptions = new Options();

        public Builder scrollDistance(float scrollDistance) {
            mOptions.scrollDistance = scrollDistance;
            return this;
        }

        public Options build() {
            return mOptions;
        }
    }
}
