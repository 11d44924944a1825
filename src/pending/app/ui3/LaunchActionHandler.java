/*
 * Click handler that builds a coroutine from viewModel and context and hands it, with scope, to
 * x_2.v. For switchId 0 the coroutine is a ToastCoroutine, and for any other value it is a
 * ResultToastCoroutine. It returns Unit right after the hand-off.
 */
package app.ui3;

import android.content.Context;
import R2.Function0;
import util.list.c_2;
import app.ime.LanguageEngine;
import coroutine.x_2;
import C2.Unit;

public final class LaunchActionHandler implements Function0 {
    public final int switchId;
    public final c_2 scope;
    public final LanguageEngine viewModel;
    public final Context context;

    public LaunchActionHandler(final c_2 scope, final LanguageEngine vm,
                               final Context ctx, final int switchId) {
        this.switchId = switchId;
        this.scope = scope;
        this.viewModel = vm;
        this.context = ctx;
    }

    @Override
    public final Object invoke() {
        // Both coroutines are created with a null continuation and receive the same view model and
        // context, so they differ only in their class.
        switch (this.switchId) {
            case 0: {
                ToastCoroutine toastCoroutine = new ToastCoroutine(null, this.viewModel, this.context);
                x_2.v(this.scope, null, null, toastCoroutine, 3);
                break;
            }
            default: {
                ResultToastCoroutine resultCoroutine = new ResultToastCoroutine(null, this.viewModel, this.context);
                x_2.v(this.scope, null, null, resultCoroutine, 3);
                break;
            }
        }
        return Unit.a;
    }
}
