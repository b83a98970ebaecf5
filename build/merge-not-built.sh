#!/usr/bin/env bash
# git merge driver for build/not-built.txt: a file stays listed only while both sides still list it.
# Set up once per clone: git config merge.not-built.driver 'bash build/merge-not-built.sh %O %A %B'
set -e
head -1 "$2" > "$2.merged"
comm -12 <(tail -n +2 "$2" | sort -u) <(tail -n +2 "$3" | sort -u) >> "$2.merged"
mv "$2.merged" "$2"
