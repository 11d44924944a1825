/*
 * Block reason used while the local model is still installing, with code -1109 and a prompt to
 * retry when it is done. All instances compare equal and hash to one constant.
 */
package app.offline;

public final class ModelInstallingError extends BlockReason {

    public static final ModelInstallingError INSTANCE = new ModelInstallingError("本地模型正在安装，请完成后重试", -1109);

    public ModelInstallingError(String s, int i) {
        super(s, i);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof ModelInstallingError) ? false : true;
    }

    public final int hashCode() {
        return -398284761;
    }

    public final String toString() {
        return "ModelInstalling";
    }
}
