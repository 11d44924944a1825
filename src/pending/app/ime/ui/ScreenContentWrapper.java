/*
 * Adapts an update dialog to a two-argument composable callback. invoke casts the first argument
 * to the composer and calls AppUiKt.UpdateDialog with the model, index, content and onClick
 * captured at construction. Every kind value takes the same path.
 */
package app.ime.ui;

import K.p_2;

import app.ime.LanguageEngine;
import app.ui.AppUiKt;

public final class ScreenContentWrapper implements R2.e_2 {
   public final int kind;
   public final LanguageEngine model;
   public final int index;
   public final R2.c_2 content;
   public final R2.a_2 onClick;
   public final int changed;

   public ScreenContentWrapper(LanguageEngine model, int index, R2.c_2 content, R2.a_2 onClick, int changed, int i) {
      this.kind = i;
      this.model = model;
      this.index = index;
      this.content = content;
      this.onClick = onClick;
      this.changed = changed;
   }

   @Override
   public final Object invoke(Object obj, Object obj2) {
      switch (this.kind) {
         case 0:
            // A first argument that is not a p_2 fails this cast, and the unboxing on the next
            // line throws on a null second argument; its value is otherwise unused.
            p_2 composer = (p_2)obj;
            ((Integer)obj2).intValue();
            // Bit 0 is set on the stored changed flags before they go through K.d_2.W, so a stored
            // 4 becomes 5 and a stored 5 stays 5.
            AppUiKt.UpdateDialog(this.model, this.index, this.content, this.onClick, composer, K.d_2.W(this.changed | 1));
            return C2.C.a;
         case 1:
            p_2 composer0 = (p_2)obj;
            ((Integer)obj2).intValue();
            AppUiKt.UpdateDialog(this.model, this.index, this.content, this.onClick, composer0, K.d_2.W(this.changed | 1));
            return C2.C.a;
         default:
            p_2 composer1 = (p_2)obj;
            ((Integer)obj2).intValue();
            AppUiKt.UpdateDialog(this.model, this.index, this.content, this.onClick, composer1, K.d_2.W(this.changed | 1));
            return C2.C.a;
      }
   }
}
