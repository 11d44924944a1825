#!/bin/bash
# Starts the program under Robolectric: bash start.sh [screen] [keys]
#   screen: the `screen` extra MainActivity reads (packs, keyboards, account, member, translate,
#           phrases, wordpacks, sync, backup, voice, settings; setup leaves the first-run setup unfinished;
#           account, member and license, the offline licence page, also go through their pages:
#           sign-in, an unpaid order, the licence server's refusal;
#           mongol_share opens the Mongolian share page from home, enters a sample text, shares and copies;
#           contacts gives the host two contacts, switches the contacts dictionary on, grants and imports)
#           or a settings page by its ActionKind (smart_input, assist_input, clipboard, layout_display,
#           symbols, key_effects, appearance, toolbar, ui_language, about, version), reached by taps;
#           keys: text typed on the keyboard.
cd "$(dirname "$0")" && mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.screen="${1:-}" -Dstart.keys="${2:-}"
