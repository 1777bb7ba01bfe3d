#!/usr/bin/env bash
# The start command: builds the app and runs it under Robolectric (stubs/host/Host.java) with the
# stand-in servers, playing the page and the world from the input file (or standard input).
# It prints what a user sees; the app's own stack traces go to standard error (hidden unless
# START_VERBOSE=1).
set -euo pipefail
cd "$(dirname "$0")/../.."
input=${1:-}
if [ -z "$input" ]; then
  input=$(mktemp)
  cat > "$input"
fi
err=/dev/null
[ "${START_VERBOSE:-0}" = 1 ] && err=/dev/stderr
mvn -B -q -Dstyle.color=never test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Dapp.input="$(realpath "$input")" 2>"$err" \
  | sed 's/\x1b\[[0-9;]*m//g' \
  | grep -E '^\[(screen|screen closed|dialog|toast|notification|webview|page|intent|system|press|back|restart|sound|ble|vibrate|service|service stopped|tap notification|tap notification button|home|open app|screen lock|notification [0-9]*|error)\]'
