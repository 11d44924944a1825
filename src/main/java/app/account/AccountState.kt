package app.account

/** One loaded state of the account side: the signed-in account, null when signed out. */
class AccountState(val account: Account?)
