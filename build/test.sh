#!/usr/bin/env bash
# Builds and runs the tests with the server stand-in running (README: the test command).
set -euo pipefail
cd "$(dirname "$0")/.."
stubs/server/run.sh start
trap 'stubs/server/run.sh stop' EXIT
mvn -B test
