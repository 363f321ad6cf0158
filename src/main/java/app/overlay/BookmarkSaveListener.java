/*
 * Saves a bookmark when the confirm button of the add-bookmark dialog is tapped. onClick reads the
 * trimmed name and URL and rejects blank values with a toast. It takes the group from the
 * spinner's position in categories and turns the progress field into a count of seconds. It then
 * stores the entry through ListUtils.addBookmark, refreshes the owning FloatingPanel and dismisses
 * the dialog held in the shared ObjectRef. That reference must be filled before any click reaches
 * the end of onClick.
 */
package app.overlay;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import android.app.AlertDialog;

import app.core.ListUtils;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkSaveListener implements View.OnClickListener {
  public final EditText nameInput;
  public final EditText urlInput;
  public final FloatingPanel owner;
  /**
   * Group names shown by the spinner, in the same order, so a spinner position indexes straight
   * into this list.
   */
  public final List categories;
  public final Spinner spinner;
  public final EditText progressInput;
  /**
   * Holder for the AlertDialog that owns this button. It is read only at the end of onClick, so it
   * may be filled after this listener is built, but a null element at click time makes the click
   * throw.
   */
  public final Ref.ObjectRef dialog;

  public BookmarkSaveListener(EditText nameInput, EditText urlInput, EditText progressInput, Spinner spinner, FloatingPanel owner, List categories, Ref.ObjectRef dialog) {
    this.nameInput = nameInput;
    this.urlInput = urlInput;
    this.owner = owner;
    this.categories = categories;
    this.spinner = spinner;
    this.progressInput = progressInput;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    EditText nameInput = this.nameInput;
    Intrinsics.checkNotNullParameter(nameInput, "$nameInput");
    EditText urlInput = this.urlInput;
    Intrinsics.checkNotNullParameter(urlInput, "$urlInput");
    FloatingPanel owner = this.owner;
    Intrinsics.checkNotNullParameter(owner, "this$0");
    List categories = this.categories;
    Intrinsics.checkNotNullParameter(categories, "$categories");
    AdapterView spinner = this.spinner;
    Intrinsics.checkNotNullParameter(spinner, "$spinner");
    EditText progressInput = this.progressInput;
    Intrinsics.checkNotNullParameter(progressInput, "$progressInput");
    Ref.ObjectRef dialog = this.dialog;
    Intrinsics.checkNotNullParameter(dialog, "$dialog");
    Editable text = nameInput.getText();
    // Missing text counts as an empty string, so both fields are non-null strings before the blank
    // check.
    String name = text != null ? StringsKt.trim(text.toString()).toString() : null;
    if (name == null) {
      name = "";
    }
    Editable text2 = urlInput.getText();
    String url = text2 != null ? StringsKt.trim(text2.toString()).toString() : null;
    if (url == null) {
      url = "";
    }
    // A blank name or URL shows a toast and returns before anything is stored, leaving the dialog
    // open so the input can be corrected.
    if (StringsKt.isBlank(name) || StringsKt.isBlank(url)) {
      DisplayUtils.showToast(owner.appContext, "名称和网址不能为空");
      return;
    }
    int pos = spinner.getSelectedItemPosition();
    boolean inRange = false;
    // Only a position from 0 to the last index of categories picks a group. Any other position,
    // such as -1 when nothing is selected, falls back to "默认".
    if (0 <= pos ? pos <= CollectionsKt.getLastIndex(categories) : false) {
      inRange = true;
    }
    String group = inRange ? (String) categories.get(pos) : "默认";

    Editable text3 = progressInput.getText();
    String progress = text3 != null ? text3.toString() : null;
    String input = StringsKt.trim(progress != null ? progress : "").toString();
    Intrinsics.checkNotNullParameter(input, "<this>");
    // accept the full-width colon as a separator too
    String normalized = input.replace('\uff1a', ':');
    Intrinsics.checkNotNullExpressionValue(normalized, "this as java.lang.String…replace(oldChar, newChar)");

    long time;
    // An empty progress field means no saved position and is stored as 0 seconds.
    if (normalized.length() == 0) {
      time = 0L;
    } else {
      Object result;
      try {
        long seconds;
        // Without a colon, every digit in the text is joined and read as seconds, so "90s" gives
        // 90 and "1m30" gives 130. Text with no digits, or with too many digits to fit a long,
        // gives 0.
        if (!StringsKt.contains(normalized, ':', false)) {
          StringBuilder digits = new StringBuilder();
          int length = normalized.length();
          for (int i = 0; i < length; i++) {
            char ch = normalized.charAt(i);
            if (Character.isDigit(ch)) {
              digits.append(ch);
            }
          }
          String digitText = digits.toString();
          Intrinsics.checkNotNullExpressionValue(digitText, "filterTo(StringBuilder(), predicate).toString()");
          Long parsed = StringsKt.toLongOrNull(digitText);
          seconds = parsed == null ? 0L : parsed.longValue();
        } else {
          // Blank pieces are dropped before counting, so "1::30" yields two values. Each remaining
          // piece keeps only its digits and parses to 0 if none are left.
          Iterable pieces = StringsKt.split(normalized, new char[]{':'}, false, 0);
          ArrayList parts = new ArrayList();
          for (Object piece : pieces) {
            if (!StringsKt.isBlank((String) piece)) {
              parts.add(piece);
            }
          }
          ArrayList values = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
          for (String part : (ArrayList<String>) parts) {
            StringBuilder digits = new StringBuilder();
            int length = part.length();
            for (int i = 0; i < length; i++) {
              char ch = part.charAt(i);
              if (Character.isDigit(ch)) {
                digits.append(ch);
              }
            }
            String digitText = digits.toString();
            Intrinsics.checkNotNullExpressionValue(digitText, "filterTo(StringBuilder(), predicate).toString()");
            Long parsed = StringsKt.toLongOrNull(digitText);
            values.add(Long.valueOf(parsed != null ? parsed.longValue() : 0L));
          }
          int size = values.size();
          // The part count picks the format: "2:30" gives 150 and "1:02:03" gives 3723, while a
          // single value such as ":45" gives 0.
          if (size == 2) {
            // mm:ss
            long minutes = ((Number) values.get(0)).longValue() * 60;
            seconds = ((Number) values.get(1)).longValue() + minutes;
          } else if (size >= 3) {
            // hh:mm:ss, extra parts are ignored
            long hours = ((Number) values.get(0)).longValue() * 3600;
            long minutes = ((Number) values.get(1)).longValue() * 60 + hours;
            seconds = ((Number) values.get(2)).longValue() + minutes;
          } else {
            seconds = 0L;
          }
        }
        result = seconds;
      } catch (Throwable th) {
        result = ResultKt.createFailure(th);
      }
      Long zero = 0L;
      // Any exception thrown during parsing becomes a failure result, and the time falls back to 0
      // instead of aborting the save.
      time = ((Number) (result instanceof Result.Failure ? zero : result)).longValue();
    }
    // The steps run in this order: store, refresh the panel, close the dialog. A throw from the
    // dialog lookup below therefore happens only after the bookmark is already saved.
    ListUtils.addBookmark(owner.service, url, name, group, time);
    owner.refreshContent();
    Object alertDialog = dialog.element;
    // An unset dialog reference raises Kotlin's uninitialized-property exception, so the throw
    // null after it is not reached.
    if (alertDialog == null) {
      Intrinsics.throwUninitializedPropertyAccessException("dialog");
      throw null;
    }
    ((AlertDialog) alertDialog).dismiss();
  }
}
