set -e
cd "$(dirname "$0")"
rm -rf target/aar; mkdir -p target/aar target/classes
for f in target/aar-files/*.aar; do n=$(basename "$f" .aar); mkdir -p target/aar/$n; unzip -q -o "$f" -d target/aar/$n; [ -f target/aar/$n/classes.jar ] && unzip -q -o target/aar/$n/classes.jar -d target/classes -x 'META-INF/*'; done
S=""; P=""
for d in target/aar/*; do
  if [ -d "$d/res" ]; then S="$S -S $d/res"; p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2); P="$P:$p"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $( [ -d stubs/res ] && echo "-S stubs/res") $S \
  -I /usr/share/android-framework-res/framework-res.apk $( [ -d src/main/assets ] && echo "-A src/main/assets") -J target/generated-sources/r -F target/resources.ap_ --extra-packages "${P#:}:com.example.jiaodong.tianqi"
