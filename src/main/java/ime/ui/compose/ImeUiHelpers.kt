package ime.ui.compose

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.account.Account
import app.account.PayOrder
import app.account.Quota
import app.account.VoiceDurationCatalog
import app.billing.BillingManager
import app.billing.Plan
import app.billing.PlanCatalog
import app.billing.PlanFeatures
import app.compose.Dimens
import app.compose.settingItem
import app.compose.titledSection
import app.icons.placeholderIcon
import app.ime.LanguageEngine
import app.network.ApiException
import app.translate.ui.featureNameRes
import app.translate.ui.getErrorMessage
import app.translate.ui.planLabel
import app.ui.AppText
import app.ui3.CheckOrderAction
import app.ui3.PrimaryButton
import app.ui3.WechatPayCoroutine
import app.ui3.quoteSheetContent
import cn.alsano.ime.R
import kotlinx.coroutines.launch

/**
 * Pages of the settings app. The rest of this class (the window insets helper) is still in
 * src/pending/ime/ui/compose/ImeUiHelpers.kt.
 */
abstract class ImeUiHelpers {
    companion object {
        /**
         * Recognised text made plain: NFC, line ends as \n, no spaces at line ends, at most one
         * blank line in a row, trimmed. Traditional Mongolian ([mongolian]) keeps its narrow
         * no-break spaces (U+202F, before suffixes); elsewhere they become plain spaces.
         */
        @JvmStatic
        fun normalizeText(text: String, mongolian: Boolean): String {
            var result = java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFC).replace("\r\n", "\n").replace('\r', '\n')
            if (!mongolian) result = result.replace('\u202F', ' ')
            return result.lines().joinToString("\n") { it.trimEnd() }.replace(Regex("\n{3,}"), "\n\n").trim()
        }

        /** The membership page (ActionKind.MEMBER); signing in opens the account page through [onAccount]. */
        @JvmStatic
        @Composable
        fun ComposeDictionaryPanel(graph: LanguageEngine, onAccount: () -> Unit) {
            UserCenterScreen(graph, onAccount)
        }

        /** Frame of the assist input page (ActionKind.ASSIST_INPUT); its content comes with that page. */
        @JvmStatic
        @Composable
        fun ComposeGraphContent(graph: LanguageEngine) {
        }

        /** Frame of the UI language page (ActionKind.UI_LANGUAGE); its content comes with that page. */
        @JvmStatic
        @Composable
        fun ComposeSubtitleRow(graph: LanguageEngine) {
        }

        /**
         * The membership page: the account's plan, the plans on sale by month or year, voice time,
         * the order being paid and the account's orders. Plans and voice packs load signed out too;
         * buying needs an account ([onBack] opens the account page). The page reloads when the
         * account or its plan changes and each time the app comes back to the front, as after the
         * payment page.
         */
        @JvmStatic
        @Composable
        fun UserCenterScreen(graph: LanguageEngine, onBack: () -> Unit) {
            val context = LocalContext.current
            val scope = rememberCoroutineScope()
            val account by graph.accountStore.account.collectAsState()
            val billing = remember(graph) { BillingManager(graph.apiClient) }
            val plans = remember { mutableStateOf<PlanCatalog?>(null) }
            val voice = remember { mutableStateOf<VoiceDurationCatalog?>(null) }
            val orders = remember { mutableStateOf<List<PayOrder>>(emptyList()) }
            val loading = remember { mutableStateOf(true) }
            val message = remember { mutableStateOf<String?>(null) }
            val quota = remember(account?.id) { mutableStateOf<Quota?>(null) }
            val period = rememberSaveable { mutableStateOf("month") }
            val refreshCount = remember { mutableStateOf(0) }
            // The order being paid (0 when none), as last seen, and its check and payment in progress.
            val pendingOrderId = rememberSaveable(account?.id) { mutableStateOf(0L) }
            val pendingOrder = remember(account?.id) { mutableStateOf<PayOrder?>(null) }
            val checking = remember { mutableStateOf(false) }
            val paying = remember { mutableStateOf(false) }
            val payError = remember { mutableStateOf("") }
            val payResult = remember { mutableStateOf("") }

            val lifecycleOwner = LocalLifecycleOwner.current
            DisposableEffect(lifecycleOwner) {
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_RESUME) refreshCount.value += 1
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
            }
            LaunchedEffect(account?.id, account?.planCode, refreshCount.value) {
                loading.value = true
                message.value = null
                try {
                    plans.value = billing.fetchPlans()
                    voice.value = billing.fetchVoiceCatalog()
                    if (account != null) {
                        orders.value = billing.fetchOrders()
                        quota.value = graph.packDownloader.fetchQuota()
                    } else {
                        orders.value = emptyList()
                    }
                } catch (e: ApiException) {
                    message.value = getErrorMessage(context, e)
                } finally {
                    loading.value = false
                }
            }
            LaunchedEffect(pendingOrderId.value) {
                val id = pendingOrderId.value
                pendingOrder.value = if (id == 0L) null else runCatching { billing.fetchOrder(id) }.getOrNull()
            }

            // Pays for an order made by [create]: WeChat goes through its app when installed, else its
            // H5 page; Alipay through its page.
            val pay = { method: String, create: suspend (String) -> PayOrder ->
                val current = account
                if (current == null) {
                    onBack()
                } else if (!paying.value) {
                    paying.value = true
                    scope.launch {
                        WechatPayCoroutine(
                            method == "wechat", method, context, current, graph,
                            { m -> create(if (method == "alipay") "alipay" else m) },
                            paying, pendingOrderId, payError, payResult, refreshCount,
                        )(this)
                    }
                }
            }
            val checkOrder = CheckOrderAction(pendingOrderId, checking, pendingOrder, payResult, refreshCount, graph, context, scope)

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(Dimens.screenPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
            ) {
                val current = account
                if (current == null) {
                    item { MessageCard(stringResource(R.string.member_sign_in_first), stringResource(R.string.member_go_sign_in), onBack) }
                } else {
                    item { AccountInfoSection(current) }
                }
                message.value?.let { text -> item { MessageCard(text, stringResource(R.string.retry)) { refreshCount.value += 1 } } }
                if (loading.value && plans.value == null) {
                    item { AppText(stringResource(R.string.loading), color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
                val order = pendingOrder.value
                if (pendingOrderId.value != 0L && order != null) {
                    item {
                        PaymentSection(order, payResult.value, checking.value, { openPayPage(context, order) }, checkOrder)
                    }
                }
                plans.value?.let { catalog ->
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                            for ((key, label) in listOf("month" to 2131427760, "year" to 2131427768)) {
                                FilterChip(
                                    selected = period.value == key,
                                    onClick = { period.value = key },
                                    label = { Text(stringResource(label)) },
                                )
                            }
                        }
                    }
                    for (plan in catalog.plans) {
                        item(key = "plan-" + plan.code) {
                            PlanSection(
                                plan, period.value, plan.recommended, current?.planCode == plan.code, catalog.methods, paying.value,
                            ) { method -> pay(method) { m -> billing.createPlanOrder(plan, period.value, m) } }
                        }
                    }
                }
                item {
                    titledSection(stringResource(R.string.member_voice_title)) {
                        Column(
                            Modifier.padding(Dimens.horizontalPadding, Dimens.verticalPadding),
                            verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing),
                        ) {
                            quoteSheetContent(quota.value?.cyrillicVoice, voice.value, null, {}, { pack, method ->
                                pay(method) { m -> billing.createVoiceOrder(pack, m) }
                            }, !paying.value)
                        }
                    }
                }
                if (orders.value.isNotEmpty()) {
                    item {
                        titledSection(stringResource(R.string.member_orders_title)) {
                            for (o in orders.value) {
                                settingItem(
                                    title = stringResource(R.string.member_order_number, o.tradeNo),
                                    subtitle = stringResource(2131427764, formatCents(o.amountCents)) + " · " + orderStatusLabel(o.status),
                                )
                            }
                        }
                    }
                }
            }
        }

        private fun openPayPage(context: Context, order: PayOrder) {
            val url = order.payUrl
            if (url.isNullOrBlank()) showToast(context, context.getString(2131427907)) else app.keyboard.util.AppUtils.openUrl(context, url)
        }

        @Composable
        private fun orderStatusLabel(status: String): String = stringResource(
            when (status) {
                "SUCCESS" -> R.string.order_status_paid
                "FAILED" -> R.string.order_status_failed
                "EXPIRED" -> R.string.order_status_expired
                else -> R.string.order_status_pending
            },
        )

        /** A note with an optional action button, e.g. to sign in or to retry. */
        @JvmStatic
        @Composable
        fun MessageCard(message: String, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
            ) {
                Column(Modifier.padding(Dimens.horizontalPadding, Dimens.verticalPadding), verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                    AppText(message, style = MaterialTheme.typography.bodyMedium)
                    if (actionLabel != null && onAction != null) {
                        OutlinedButton(onClick = onAction) { Text(actionLabel) }
                    }
                }
            }
        }

        /**
         * One plan's card: its name, the price for [period] ("month", else year), what it includes,
         * and a button per payment method ("wechat", "alipay"); with no method a note says none is
         * available. The card is outlined when it is [highlighted] or the account's current plan.
         */
        @JvmStatic
        @Composable
        fun PlanSection(
            pricing: Plan,
            period: String,
            highlighted: Boolean,
            selected: Boolean,
            options: List<String>,
            busy: Boolean,
            onSelect: (String) -> Unit,
        ) {
            val amount = if (period == "month") pricing.monthCents else pricing.yearCents
            val title = stringResource(if (period == "month") 2131427760 else 2131427768)
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
                border = if (highlighted || selected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
            ) {
                Column(Modifier.padding(Dimens.horizontalPadding, Dimens.verticalPadding), verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                        AppText(pricing.title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                        if (highlighted) {
                            AppText(stringResource(2131427755), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                        AppText(stringResource(2131427764, formatCents(amount)), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium)
                        AppText("/$title", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                    for (key in PlanFeatures.keys) {
                        val feature = pricing.features[key] ?: continue
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                            Icon(placeholderIcon("Feature"), contentDescription = null, modifier = Modifier.size(Dimens.iconSize), tint = MaterialTheme.colorScheme.primary)
                            AppText(stringResource(featureNameRes(key)), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                            AppText(
                                if (feature.included) stringResource(2131427979) else stringResource(2131427978, feature.limit),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                        // A price of 0 leaves the buttons shown but disabled.
                        if ("wechat" in options) {
                            PrimaryButton(stringResource(2131427913), { onSelect("wechat") }, Modifier.weight(1f), enabled = !busy && amount > 0)
                        }
                        if ("alipay" in options) {
                            OutlinedButton(onClick = { onSelect("alipay") }, modifier = Modifier.weight(1f), enabled = !busy && amount > 0) {
                                Text(stringResource(2131427902))
                            }
                        }
                    }
                    if (options.isEmpty()) {
                        AppText(stringResource(2131427912), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }

        /** The account's plan and when it ends. */
        @JvmStatic
        @Composable
        fun AccountInfoSection(accountInfo: Account) {
            titledSection(stringResource(2131427766)) {
                settingItem(
                    title = accountInfo.nickname.ifBlank { accountInfo.phoneMasked },
                    icon = placeholderIcon("Account"),
                    subtitle = planLabel(accountInfo) + (accountInfo.planExpiry?.let { " · " + stringResource(R.string.member_until, it) } ?: ""),
                )
            }
        }

        /**
         * The order being paid: its number, amount and status, with the payment page to open again
         * and a check of its status; [processing] while a check runs. [result] is the last check's note.
         */
        @JvmStatic
        @Composable
        fun PaymentSection(plan: PayOrder, result: String, processing: Boolean, onPay: () -> Unit, onResult: () -> Unit) {
            titledSection(stringResource(2131428253)) {
                settingItem(
                    title = stringResource(R.string.member_order_number, plan.tradeNo),
                    subtitle = stringResource(2131427764, formatCents(plan.amountCents)) + " · " + orderStatusLabel(plan.status),
                )
                Column(Modifier.padding(Dimens.horizontalPadding, Dimens.verticalPadding), verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                    if (result.isNotBlank()) {
                        AppText(result, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                        OutlinedButton(onClick = onPay, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.member_open_pay_page)) }
                        PrimaryButton(stringResource(R.string.member_check_order), onResult, Modifier.weight(1f), enabled = !processing)
                    }
                }
            }
        }

        @JvmStatic
        fun showToast(ctx: Context, msg: String?) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
        }

        // Formats an amount in cents, dropping the fraction when it is whole.
        @JvmStatic
        fun formatCents(cents: Int): String {
            // Examples: 300 gives "3", 250 gives "2.50", and -250 gives "-2.50" because -250 % 100
            // is -50. String.format uses the default locale, so the decimal separator can be a
            // comma.
            return if (cents % 100 == 0) {
                (cents / 100).toString()
            } else {
                String.format("%.2f", cents / 100.0)
            }
        }
    }
}
