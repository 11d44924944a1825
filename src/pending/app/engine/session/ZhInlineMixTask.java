/*
 * For the "zh" language, tries to open a compiled input session from the spec's files, hash and
 * key, and stores the outcome on the model handle. It then sends a constant inline mixing request
 * to the native bridge. invoke builds a fresh task with create, runs invokeSuspend at once, and
 * returns Unit.
 */
package app.engine.session;

import android.util.Log;

import cn.alsano.ime.engine.NativeBridge;
import cn.alsano.ime.engine.ZhInlineMix$Plan;
import cn.alsano.ime.engine.ZhInlineMix$Request;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.logging.Logger;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.serialization.json.Json;

public final class ZhInlineMixTask extends SuspendLambda implements Function2 {
    public final EngineSpec session;
    public final ModelHandle request;

    public ZhInlineMixTask(EngineSpec commitSession, ModelHandle registryEntry,
                           Continuation continuation) {
        super(2, continuation);
        this.session = commitSession;
        this.request = registryEntry;
    }

    @Override public final Continuation create(Object value, Continuation continuation) {
        return new ZhInlineMixTask(session, request, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ZhInlineMixTask task = (ZhInlineMixTask) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        m0.c_2.h0(result);
        // 装载失败不阻断键盘, 改由引擎派生
        CompiledInputAsset zhImlx = session.zhImlx;
        ChineseInputSession loaded = null;
        // Other languages, or a missing compiled asset, skip loading, so loaded stays null.
        if (session.lang.equals("zh") && zhImlx != null) {
            try {
                File imlxFile = session.imlxFile;
                File assetFile = zhImlx.file;
                byte[] hash = zhImlx.decodeHash();
                byte[] assetKey = session.assetKey;
                String packIdentity = session.packIdentity;
                // A null pack identity throws here and is caught below, so it is logged like any
                // other failed open.
                if (packIdentity == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                loaded = ChineseInputSessionCompanion.open(imlxFile, assetFile, hash, assetKey, packIdentity);
            } catch (CancellationException e) {
                throw e;
            } catch (Exception e) {
                Log.w("EngineManager", "zh 编译输入资产不可用，改由引擎派生", e);
            }
        }
        // The cache is assigned on every run, so a failed or skipped load replaces any earlier
        // value with null.
        request.cache = loaded;
        // pending receives the session after a successful load, or null for other languages. A
        // failed zh load leaves pending untouched.
        if (loaded != null || !session.lang.equals("zh")) {
            request.pending.V(loaded);
        }
        if (session.lang.equals("zh")) {
            ZhInlineMix$Request mixRequest = new ZhInlineMix$Request("", 0, D2.v_2.d, true, true);
            NativeBridge bridge = NativeBridge.INSTANCE;
            Json json = Json.Default;
            String plan = bridge.nativeZhInlineMix(
                    json.encodeToString(ZhInlineMix$Request.Companion.serializer(), mixRequest));
            // A null plan means the bridge refused the request. The warning appends
            // nativeLastError, or nothing when that is null.
            if (plan == null) {
                Logger logger = Logger.getLogger(cn.alsano.ime.engine.Sentinel.class.getName());
                String error = bridge.nativeLastError();
                logger.warning("中英混输请求被拒: ".concat(error == null ? "" : error));
            } else {
                // 算出方案丢弃
                json.decodeFromString(ZhInlineMix$Plan.Companion.serializer(), plan);
            }
        }
        return Unit.INSTANCE;
    }
}
