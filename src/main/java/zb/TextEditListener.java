/*
 * Receives the TextEditData that TextEditDialog builds when done is tapped with non-empty text.
 */
package zb;

import ub.TextEditData;

public interface TextEditListener {
    void onTextEdited(TextEditData data);
}
