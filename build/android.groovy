// Runs in the 'initialize' phase (gmavenplus-plugin, project dependencies already resolved for all scopes).
// 1) Every resolved AAR: unpack classes.jar, libs/*.jar, R.txt, AndroidManifest.xml, res/ into target/aar/<name>/,
//    then point the Maven artifact at classes.jar and mark it "added to classpath", so kotlinc, kapt, javac and
//    surefire all see the classes. Jars under libs/ become extra artifacts of the same scope.
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler


// Step "hilt-transform" (process-classes): what Hilt's Gradle plugin does to bytecode. A class annotated
// @AndroidEntryPoint / @HiltAndroidApp in the short form (extends its real base, e.g. ComponentActivity)
// gets Hilt_<Name> as superclass, and its super calls (invokespecial on the old base) go to Hilt_<Name>.
if (binding.hasVariable('step') && step == 'hilt-transform') {
    def classes = new File(project.build.outputDirectory)
    def ENTRY = ['Ldagger/hilt/android/AndroidEntryPoint;', 'Ldagger/hilt/android/HiltAndroidApp;'] as Set
    int n = 0
    classes.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (!f.name.endsWith('.class') || f.name.startsWith('Hilt_')) return
        def bytes = f.bytes
        if (!ENTRY.any { new String(bytes, 'ISO-8859-1').contains(it) }) return
        def cr = new org.objectweb.asm.ClassReader(bytes)
        def annotated = false
        cr.accept(new org.objectweb.asm.ClassVisitor(org.objectweb.asm.Opcodes.ASM9) {
            org.objectweb.asm.AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (desc in ENTRY) annotated = true; null
            }
        }, org.objectweb.asm.ClassReader.SKIP_CODE)
        if (!annotated) return
        def name = cr.className
        def slash = name.lastIndexOf('/')
        def hilt = name.substring(0, slash + 1) + 'Hilt_' + name.substring(slash + 1).replace('$', '_')
        def oldSuper = cr.superName
        if (oldSuper == hilt) return                       // long form, nothing to do
        if (!new File(classes, hilt + '.class').exists()) throw new RuntimeException("${hilt} not generated for ${name}")
        def cw = new org.objectweb.asm.ClassWriter(0)
        cr.accept(new org.objectweb.asm.ClassVisitor(org.objectweb.asm.Opcodes.ASM9, cw) {
            void visit(int v, int acc, String n2, String sig, String sup, String[] itfs) {
                super.visit(v, acc, n2, sig?.replace("L${oldSuper};", "L${hilt};"), hilt, itfs)
            }
            org.objectweb.asm.MethodVisitor visitMethod(int acc, String mn, String desc, String sig, String[] ex) {
                new org.objectweb.asm.MethodVisitor(org.objectweb.asm.Opcodes.ASM9, super.visitMethod(acc, mn, desc, sig, ex)) {
                    void visitMethodInsn(int op, String owner, String m, String d, boolean itf) {
                        super.visitMethodInsn(op, (op == org.objectweb.asm.Opcodes.INVOKESPECIAL && owner == oldSuper) ? hilt : owner, m, d, itf)
                    }
                }
            }
        }, 0)
        f.bytes = cw.toByteArray()
        n++
    }
    log.info("android.groovy: hilt-transform rewrote ${n} short-form entry point(s)")
    return
}

def log = log
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
aarRoot.mkdirs()

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.setAddedToClasspath(true)
jarHandler.setLanguage('java')

def unpack = { File aar, File dir ->
    def stamp = new File(dir, '.stamp')
    if (stamp.exists() && stamp.text == "${aar.length()}:${aar.lastModified()}") return
    dir.deleteDir(); dir.mkdirs()
    new ZipFile(aar).withCloseable { zip ->
        zip.entries().each { e ->
            def n = e.name
            if (e.isDirectory()) return
            if (n == 'classes.jar' || n == 'R.txt' || n == 'AndroidManifest.xml' ||
                (n.startsWith('libs/') && n.endsWith('.jar')) || n.startsWith('res/') || n.startsWith('assets/')) {
                def out = new File(dir, n); out.parentFile.mkdirs()
                zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
            }
        }
    }
    stamp.text = "${aar.length()}:${aar.lastModified()}"
}

def aars = []
def extra = []
project.artifacts.each { a ->
    if (a.type != 'aar') return
    def name = "${a.groupId}_${a.artifactId}_${a.version}" + (a.classifier ? "_${a.classifier}" : '')
    def dir = new File(aarRoot, name)
    unpack(a.file, dir)
    aars << [artifact: a, dir: dir]
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {               // resource-only AAR: give it an empty jar
        new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).close()
    }
    a.setFile(classes)
    a.setArtifactHandler(jarHandler)
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { lib ->
        def la = new DefaultArtifact(a.groupId, "${a.artifactId}-libs-${lib.name - '.jar'}", a.version, a.scope, 'jar', null, jarHandler)
        la.setFile(lib)
        extra << la
    }
}
if (extra) {
    def all = new LinkedHashSet(project.artifacts)   // artifacts of every resolved scope
    all.addAll(extra)
    project.setResolvedArtifacts(all)
}
log.info("android.groovy: ${aars.size()} AARs unpacked to ${aarRoot}, ${extra.size()} libs/ jars added")
project.properties['android.aar.count'] = "${aars.size()}".toString()

// 1b) The app's sources: src/main/java copied to ${app.sources}, less the files listed in build.excluded
//     (pom.xml, the EXCLUDED block), so that kapt, kotlinc and javac see only what is in the build.
def srcRoot = new File(project.basedir, 'src/main/java')
def appSources = new File(project.properties['app.sources'])
def excluded = (project.properties['build.excluded'] ?: '').readLines()*.trim().findAll { it } as Set
appSources.deleteDir(); appSources.mkdirs()
int copied = 0
srcRoot.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = srcRoot.toPath().relativize(f.toPath()).toString()
    if (excluded.contains('src/main/java/' + rel)) return
    def out = new File(appSources, rel); out.parentFile.mkdirs(); out.bytes = f.bytes
    copied++
}
log.info("android.groovy: ${copied} source files in the build, ${excluded.size()} excluded")

// 2) Resources with Debian's aapt2 (package 'aapt'), linked against Debian's framework-res.apk (API 29):
//    every AAR's res/ is an overlay, the app's res/ the last (winning) overlay. One link gives
//    R.java for the app package and for every library package (--extra-packages), all with the IDs
//    of the one resources.ap_ that Robolectric loads (binary resources mode).
//    Library res that names a framework attr newer than API 29 (e.g. android:lStar in androidx.core)
//    is patched: the attr becomes a local one with the same R.styleable field name.
def props = project.properties
def androidDir = new File(target, 'android'); androidDir.mkdirs()
def flatDir = new File(androidDir, 'flat'); flatDir.deleteDir(); flatDir.mkdirs()
def genR = new File(target, 'generated-sources/r'); genR.deleteDir(); genR.mkdirs()
def frameworkRes = props['android.framework.res']
def appManifest = new File(props['android.manifest'])
def appRes = new File(props['android.res'])

def run = { List cmd ->
    def p = cmd.collect { it.toString() }.execute()
    def out = new StringBuffer(); p.consumeProcessOutput(out, out)
    [p.waitFor(), out.toString()]
}
def pkgOf = { File manifest -> (manifest.text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null } }

// merged manifest: the app's, plus <activity> entries of test-scope AARs (ui-test-manifest's ComponentActivity ...)
def merged = new File(androidDir, 'AndroidManifest.xml')
def mtext = appManifest.text
def extraActs = aars.findAll { it.artifact.scope == 'test' && new File(it.dir, 'AndroidManifest.xml').exists() }.collect { m ->
    def t = new File(m.dir, 'AndroidManifest.xml').text.replaceAll(/(?s)<!--.*?-->/, '')
    (t =~ /(?s)<activity\b[^>]*\/>|<activity\b[^>]*>.*?<\/activity>/).collect { it }
}.flatten().join('\n')
if (extraActs) mtext = mtext.replaceFirst(/<\/application>/, java.util.regex.Matcher.quoteReplacement(extraActs + '\n</application>'))
merged.text = mtext

def patched = [] as Set
def compileAll = {
    def flats = []
    aars.each { m ->
        def res = new File(m.dir, 'res')
        if (!res.isDirectory()) return
        if (patched) {
            res.eachFileRecurse { f ->
                if (!f.name.endsWith('.xml')) return
                def t = f.text, t0 = t
                patched.each { a ->
                    t = t.replace("<attr name=\"android:${a}\"/>", "<attr name=\"android_${a}\" format=\"reference|string|integer|float|boolean|color|dimension|fraction\"/>")
                    t = t.replaceAll(/<item name="android:${a}">[^<]*<\/item>/, '')
                    t = t.replaceAll(/\sandroid:${a}="[^"]*"/, '')
                }
                if (t != t0) f.text = t
            }
        }
        def flat = new File(flatDir, m.dir.name + '.zip')
        def (rc, out) = run(['aapt2', 'compile', '--dir', res, '-o', flat])
        if (rc != 0) throw new RuntimeException("aapt2 compile ${res} failed:\n${out}")
        flats << flat
    }
    if (appRes.isDirectory()) {
        def flat = new File(flatDir, 'app.zip')
        def (rc, out) = run(['aapt2', 'compile', '--dir', appRes, '-o', flat])
        if (rc != 0) throw new RuntimeException("aapt2 compile ${appRes} failed:\n${out}")
        flats << flat
    }
    flats
}
def libPackages = aars.findAll { new File(it.dir, 'R.txt').length() > 0 }
        .collect { pkgOf(new File(it.dir, 'AndroidManifest.xml')) }.findAll { it } as TreeSet
libPackages.remove(props['android.package'])
def apk = new File(androidDir, 'resources.ap_')
for (int attempt = 0; ; attempt++) {
    def flats = compileAll()
    def cmd = ['aapt2', 'link', '-o', apk, '-I', frameworkRes, '--manifest', merged, '--java', genR,
               '--auto-add-overlay', '--no-version-vectors']
    if (libPackages) cmd += ['--extra-packages', libPackages.join(':')]
    flats.each { cmd += ['-R', it] }
    def (rc, out) = run(cmd)
    if (rc == 0) break
    def unknown = (out =~ /resource android:attr\/(\w+) not found/).collect { it[1] } as Set
    if (!unknown || attempt > 4 || patched.containsAll(unknown)) throw new RuntimeException("aapt2 link failed:\n${out}")
    log.info("android.groovy: patching framework attrs unknown to framework-res.apk: ${unknown}")
    patched.addAll(unknown)
}

// assets: the app's src/main/assets plus every AAR's assets/
def assets = new File(androidDir, 'assets'); assets.deleteDir(); assets.mkdirs()
(aars.collect { new File(it.dir, 'assets') } + [new File(project.basedir, 'src/main/assets')]).findAll { it.isDirectory() }.each { src ->
    src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def out = new File(assets, src.toPath().relativize(f.toPath()).toString()); out.parentFile.mkdirs(); out.bytes = f.bytes
    }
}

// 3) Robolectric's build-system config (read from the test class path)
def cfgDir = new File(project.build.testOutputDirectory, 'com/android/tools'); cfgDir.mkdirs()
new File(cfgDir, 'test_config.properties').text = """\
android_merged_manifest=${merged.absolutePath}
android_merged_assets=${assets.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=${props['android.package']}
"""
project.addCompileSourceRoot(genR.absolutePath)
// the compile class path as Maven now sees it (AAR classes included), for tools run outside Maven
new File(target, 'compile-classpath.txt').text = project.compileClasspathElements.join(File.pathSeparator)
log.info("android.groovy: aapt2 linked ${apk} with R for ${libPackages.size()} library packages" + (patched ? ", patched attrs ${patched}" : ''))
