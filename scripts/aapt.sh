#!/usr/bin/env bash
# Generate-sources step of the Maven build (pom.xml): puts the classes of every unpacked AAR
# (<build dir>/aars/*/classes.jar and libs/*.jar) into <build dir>/classes (target by default), where javac and the tests find them,
# then compiles src/main/res with every AAR's res/ through Debian's aapt. It writes com.app.vfeed.R and
# one R per library package into target/generated-sources/r, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-target}
aars=$out/aars
classes=$out/classes
gen=$out/generated-sources/r
mkdir -p "$classes" "$gen"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; }
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # AndroidX (under Firebase) redeclares the support library's attributes: its R comes from theirs
    case "$(basename "$dir")" in androidx.*) ;; *) res_args+=(-S "$dir/res") ;; esac
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$extra" \
  -F "$out/resources.ap_"
# the tree holds its own com.app.vfeed.Manifest (the permission names): one copy is built
rm -f "$gen/com/app/vfeed/Manifest.java"
