#!/usr/bin/env bash
# Serves on 127.0.0.1 what the demo's settings point at (see README): a test file, test.bin, and a video
# playlist, video.m3u8, of three 5-second segments. Usage: bash stubs/serve.sh [port], 8000 by default.
set -e
dir=$(mktemp -d)
head -c 20000000 /dev/urandom > "$dir/test.bin"
echo '#EXTM3U' > "$dir/video.m3u8"
for i in 0 1 2; do
	head -c 2000000 /dev/urandom > "$dir/seg$i.ts"
	printf '#EXTINF:5,\nseg%d.ts\n' "$i" >> "$dir/video.m3u8"
done
exec python3 -m http.server "${1:-8000}" --bind 127.0.0.1 --directory "$dir"
