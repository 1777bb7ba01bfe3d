#!/usr/bin/env bash
# The start command: installs what the build lacks (.ci/install), builds the app and runs it under
# Robolectric (stubs/host/Host.java) with the stand-in servers, playing the page and the world from
# the input file (or standard input). It prints what a user sees; the app's own stack traces go to
# standard error (hidden unless START_VERBOSE=1). When the build fails, it prints Maven's [ERROR]
# lines to standard error and exits with Maven's status.
set -euo pipefail
cd "$(dirname "$0")/../.."
input=${1:-}
if [ -z "$input" ]; then
  input=$(mktemp)
  cat > "$input"
fi
bash .ci/install >&2
err=/dev/null
[ "${START_VERBOSE:-0}" = 1 ] && err=/dev/stderr
log=$(mktemp)
trap 'rm -f "$log"' EXIT
set +e
mvn -B -q -Dstyle.color=never test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Dapp.input="$(realpath "$input")" 2>"$err" \
  | sed 's/\x1b\[[0-9;]*m//g' | tee "$log" \
  | grep -E '^\[(screen|screen closed|dialog|toast|notification|webview|page|intent|system|press|back|restart|sound|ble|vibrate|service|service stopped|tap notification|tap notification button|home|open app|screen lock|notification [0-9]*|error)\]'
status=${PIPESTATUS[0]}
set -e
if [ "$status" -ne 0 ]; then
  grep '^\[ERROR\]' "$log" >&2 || true
  exit "$status"
fi
