/*
 * Kinds of examination; stored by ordinal, so constant order matters.
 */
package fenlevio.domain;

public enum ExaminationType {
    NASOPHARYNX, LARYNX
}
